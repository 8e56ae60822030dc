// Stand-in for the BwcModule operator library, which can't be had here (see BwcModule).
package com.use.bwc;

public interface BwcInitCallback {

    void initOperator(String type);
}
