/*
 * Fixed set of user roles, with a lookup that turns a space-separated display name into a constant
 * name.
 */
package com.bridatro.user;

public enum Role {
    
    Guest,
    Personal,
    Institutional,
    UserAdministrator,
    ThirdParty,
    Administrator,
    SkinEditor {
        @Override
        public String toString() {
            return "Skin Editor";
        }
    },
    Publisher,
    FulfilmentAgent,
    SubscriptionAgent;
    
    public static final String PROPERTY_NAME = "role";
    
    /**
     * This static empty array used to save objects being created.
     */
    public static final Role[] EMPTY_ARRAY = {};
    
    /**
     * Drops all whitespace and upper-cases the first letter of each word, then calls valueOf.
     * "user administrator" becomes UserAdministrator and "Skin Editor" becomes SkinEditor. Other
     * letters keep their case, so "user ADMINISTRATOR" matches no constant and throws
     * IllegalArgumentException. A null name throws NullPointerException.
     */
    public static Role roleValue(final String name) {
        final StringBuffer sb = new StringBuffer();
        boolean previousCharWhitespace = true;
        char[] chars = name.toCharArray();
        for (char ch : chars) {
            if (Character.isWhitespace(ch)) {
                previousCharWhitespace = true;
            } else {
                if (previousCharWhitespace) {
                    sb.append(Character.toUpperCase(ch));
                    previousCharWhitespace = false;
                } else {
                    sb.append(ch);
                }
            }
        }
        return Role.valueOf(sb.toString());
    }
    
}
