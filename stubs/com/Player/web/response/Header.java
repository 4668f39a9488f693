// Stand-in for the camera maker's cloud service: the header of its replies.
package com.Player.web.response;

import java.io.Serializable;

/** Reply header; e is 200 on success. */
public class Header implements Serializable {
    private static final long serialVersionUID = 1L;

    public int e;

    public Header(int e) {
        this.e = e;
    }
}
