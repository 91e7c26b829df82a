/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the account: register, SMS codes, passwords, phone binding, profile and avatar, messages.
 */
package com.brabefen.backend;

class AccountRoutes {

	private final BackendStandIn backend;

	AccountRoutes(BackendStandIn backend) {
		this.backend = backend;
	}
}
