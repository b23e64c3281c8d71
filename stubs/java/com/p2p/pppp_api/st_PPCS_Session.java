// Stand-in for the PPCS SDK's session-info struct; the app only creates and passes it.
package com.p2p.pppp_api;

public class st_PPCS_Session {
}
