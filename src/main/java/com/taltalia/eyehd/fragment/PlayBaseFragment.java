/*
 * An empty subclass of BaseFrg, adding no members of its own.
 */
package com.taltalia.eyehd.fragment;

import com.taltalia.eyehd.app.BaseFrg;

public class PlayBaseFragment extends BaseFrg {
}
