// Stand-in for China Telecom's billing SDK, which can't be had here (see EgamePay).
package cn.egame.terminal.paysdk;

public interface EgameExitListener {

    void exit();

    void cancel();
}
