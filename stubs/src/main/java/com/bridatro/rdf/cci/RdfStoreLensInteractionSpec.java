package com.bridatro.rdf.cci;

import java.net.URI;

import javax.resource.cci.InteractionSpec;

/**
 * Stand-in for the metastore client's lens interaction, which is outside code: which lens to run
 * and, optionally, which serializer shapes the answer.
 */
public class RdfStoreLensInteractionSpec implements InteractionSpec {

	private static final long serialVersionUID = 1L;

	private URI lensId;
	private String serializerId;

	public URI getLensId() {
		return lensId;
	}

	public void setLensId(URI lensId) {
		this.lensId = lensId;
	}

	public String getSerializerId() {
		return serializerId;
	}

	public void setSerializerId(String serializerId) {
		this.serializerId = serializerId;
	}
}
