// Stand-in for the Tencent live SDK (not served by any registry): a numbered custom command sent or
// received in a room; its parameter is the text it carries.
package com.tencent.livesdk;

public class ILVCustomCmd extends ILVText {
    private int cmd;

    public ILVCustomCmd setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    public int getCmd() {
        return cmd;
    }

    public ILVCustomCmd setParam(String param) {
        setText(param);
        return this;
    }

    public String getParam() {
        return getText();
    }
}
