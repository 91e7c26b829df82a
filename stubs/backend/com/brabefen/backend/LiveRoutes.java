/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the live rooms: rooms, members and roles, mutes, kicks, video chat, gifts, online count.
 */
package com.brabefen.backend;

class LiveRoutes {

	private final BackendStandIn backend;

	LiveRoutes(BackendStandIn backend) {
		this.backend = backend;
	}
}
