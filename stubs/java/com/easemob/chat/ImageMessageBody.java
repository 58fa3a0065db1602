// Stand-in for the Easemob chat SDK 2.x (com.easemob), not the SDK: a picture message's content.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File file) {
        super(file);
    }
}
