/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the programmes: programme page, favourites, bookings, purchases, search, guides, history, city, adverts, shares.
 */
package com.brabefen.backend;

class ProgramRoutes {

	private final BackendStandIn backend;

	ProgramRoutes(BackendStandIn backend) {
		this.backend = backend;
	}
}
