// Stand-in for the Luban image compressor (not served by any registry): hears the progress of one
// compression.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
