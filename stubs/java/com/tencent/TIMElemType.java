// Stand-in for the Tencent IM SDK (not served by any registry): kinds of message element.
package com.tencent;

public enum TIMElemType {
    Text,
    Custom,
    GroupSystem
}
