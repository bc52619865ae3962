package com.garsatia.teltavel.network.manager

import aibrief.server.BriefServerStandIn

/** One brief server for the whole run, for every brief test: the client's TEE keeps the first public key it is given. */
val briefTestServer: BriefServerStandIn by lazy { BriefServerStandIn(maxLength = 1000).start() }
