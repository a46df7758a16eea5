/*
 * Passes both files and the serializer unchanged to FileTaskStore, adding nothing.
 */
package app.core;

import java.io.File;

public final class FileBackedQueue extends FileTaskStore {

    public FileBackedQueue(File file, File fileBak, TaskSerializer serializer) {
        super(file, fileBak, serializer);
    }
}
