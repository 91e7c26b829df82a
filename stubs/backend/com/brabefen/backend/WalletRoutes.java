/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the wallet: recharge orders, recharge cards, bills, packages.
 */
package com.brabefen.backend;

class WalletRoutes {

	private final BackendStandIn backend;

	WalletRoutes(BackendStandIn backend) {
		this.backend = backend;
	}
}
