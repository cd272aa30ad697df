/*
 * init picks the charset, creates two temporary files and starts a daemon thread that calls
 * readFully every 50 ms until close sets the closed flag. Each Reader remembers how many bytes of
 * its file it has decoded; each read decodes the new bytes and hands the text to onTextAvailable
 * with the stdout or stderr key. readFully is synchronized, so the poller and outside callers
 * never read at the same time. close reads once more, then sets the flag and deletes the files.
 * getOutFile and getErrFile need a successful init first.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the two files a launched program writes its stdout and stderr to, and passes on what
 * they gain: from a polling thread, and at once on readFully.
 */
public abstract class FileOutputReaders {
  private Reader myOut;
  private Reader myErr;
  private Charset myCharset;
  private volatile boolean myClosed;

  protected abstract void onTextAvailable(@NotNull String text, @NotNull Key type);

  public void init(@Nullable Charset charset) throws ExecutionException {
    // A null charset falls back to the JVM default.
    myCharset = charset == null ? Charset.defaultCharset() : charset;
    try {
      myOut = new Reader(FileUtil.createTempFile("out", ".txt"), ProcessOutputTypes.STDOUT);
      myErr = new Reader(FileUtil.createTempFile("err", ".txt"), ProcessOutputTypes.STDERR);
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
    Thread poller = new Thread("output readers") {
      @Override
      public void run() {
        while (!myClosed) {
          readFully();
          try {
            // Polls every 50 ms; an interrupt ends the thread.
            Thread.sleep(50);
          }
          catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    // As a daemon the thread does not keep the JVM running.
    poller.setDaemon(true);
    poller.start();
  }

  @NotNull
  public File getOutFile() {
    return myOut.myFile;
  }

  @NotNull
  public File getErrFile() {
    return myErr.myFile;
  }

  public synchronized void readFully() {
    // Before init there are no readers to read.
    if (myOut == null) return;
    myOut.read();
    myErr.read();
  }

  /**
   * Passes on what is left and deletes the files.
   */
  public void close() {
    // Reading before the flag is set passes on text written after the last poll.
    readFully();
    myClosed = true;
    if (myOut != null) {
      FileUtil.delete(myOut.myFile);
      FileUtil.delete(myErr.myFile);
    }
  }

  private class Reader {
    private final File myFile;
    private final Key myType;
    private long myPosition;

    private Reader(File file, Key type) {
      myFile = file;
      myType = type;
    }

    private void read() {
      // Nothing new since the last read.
      if (myFile.length() <= myPosition) return;
      try (RandomAccessFile in = new RandomAccessFile(myFile, "r")) {
        in.seek(myPosition);
        byte[] bytes = new byte[(int)(in.length() - myPosition)];
        in.readFully(bytes);
        CharsetDecoder decoder = myCharset.newDecoder()
          .onMalformedInput(CodingErrorAction.REPLACE)
          .onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Room for every byte to decode to maxCharsPerByte characters, plus one, e.g. 10 bytes at
        // 1.0 gives 11, so the output buffer does not run short.
        CharBuffer chars = CharBuffer.allocate((int)(bytes.length * (double)decoder.maxCharsPerByte()) + 1);
        // With endOfInput false, a multibyte character cut off at the file's end stays undecoded,
        // and the position below advances only by the bytes consumed, so the next read starts at
        // that character.
        decoder.decode(buffer, chars, false);
        myPosition += buffer.position();
        // Flipping turns the written characters into the readable range for toString.
        chars.flip();
        if (chars.hasRemaining()) onTextAvailable(chars.toString(), myType);
      }
      catch (IOException ignored) {
        // the program may be writing or the file may be gone: read again next time
      }
    }
  }
}
