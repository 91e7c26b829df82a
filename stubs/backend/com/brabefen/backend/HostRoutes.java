/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the hosts: host pages, fans, follows, rankings.
 */
package com.brabefen.backend;

class HostRoutes {

	private final BackendStandIn backend;

	HostRoutes(BackendStandIn backend) {
		this.backend = backend;
	}
}
