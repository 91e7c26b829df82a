// Stand-in for the Tencent live SDK (not served by any registry): the result of going on or off
// the video (callers only receive it).
package com.tencent.livesdk;

public class ILVChangeRoleRes {
}
