// Stand-in for the camera maker's cloud service: a reply that carries only a result code.
package com.Player.web.response;

/** A reply with no body. */
public class ResponseCommon {
    public Header h;

    public ResponseCommon(int e) {
        h = new Header(e);
    }
}
