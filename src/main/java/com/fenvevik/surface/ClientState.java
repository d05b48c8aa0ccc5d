package com.fenvevik.surface;

/**
 * What the service knows of the connection: 1 marks the network and the login as lost.
 */
final class ClientState {
	int networkState;
	int loginState;

	void setNetworkState(int networkState) {
		this.networkState = networkState;
	}

	void setLoginState(int loginState) {
		this.loginState = loginState;
	}
}
