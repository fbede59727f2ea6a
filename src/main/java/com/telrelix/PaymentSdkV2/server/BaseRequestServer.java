package com.telrelix.PaymentSdkV2.server;

/** A request to one of the SDK's servers. */
public abstract class BaseRequestServer {
	public abstract String sendGetToServer();

	public abstract String sendPostToServer();

	protected abstract String getRequestUrl();

	protected abstract String getRequestData();
}
