// Stand-in for the Easemob chat SDK 2.x (com.easemob), not the SDK: content kept in a local file.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    private final String fileName;

    protected FileMessageBody(File file) {
        fileName = file.getName();
    }

    public String getFileName() {
        return fileName;
    }
}
