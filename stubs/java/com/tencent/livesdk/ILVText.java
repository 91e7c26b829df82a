// Stand-in for the Tencent live SDK (not served by any registry): a text sent or received in a
// room, addressed to the room's group or to one user.
package com.tencent.livesdk;

public class ILVText {

    public enum ILVTextType {
        eGroupMsg,
        eC2CMsg
    }

    private ILVTextType type = ILVTextType.eGroupMsg;
    private String destId;
    private String text;

    public ILVTextType getType() {
        return type;
    }

    public ILVText setType(ILVTextType type) {
        this.type = type;
        return this;
    }

    public String getDestId() {
        return destId;
    }

    public ILVText setDestId(String destId) {
        this.destId = destId;
        return this;
    }

    public String getText() {
        return text;
    }

    public ILVText setText(String text) {
        this.text = text;
        return this;
    }
}
