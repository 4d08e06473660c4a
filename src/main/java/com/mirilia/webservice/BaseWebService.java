/*
 * Base class for web services, holding the request callback and the subclass's runtime simple
 * name.
 */
package com.mirilia.webservice;

import com.mirilia.callback.RequestCallback;

public class BaseWebService {
    protected final String simpleName;
	protected RequestCallback client;

	public BaseWebService(RequestCallback aClient) {
		simpleName = getClass().getSimpleName();
		this.client = aClient;

	}

}
