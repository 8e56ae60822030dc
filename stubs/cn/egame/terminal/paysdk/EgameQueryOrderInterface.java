// Stand-in for China Telecom's billing SDK, which can't be had here (see EgamePay).
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgameQueryOrderInterface {

    void callBack(Map<String, String> params, int errorCode);
}
