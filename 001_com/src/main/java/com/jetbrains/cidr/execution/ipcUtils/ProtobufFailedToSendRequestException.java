package com.jetbrains.cidr.execution.ipcUtils;

import com.google.protobuf.GeneratedMessage;

/**
 * A request could not be written to the other side.
 */
public class ProtobufFailedToSendRequestException extends Exception {
  public ProtobufFailedToSendRequestException(GeneratedMessage message) {
    // Names the message by its descriptor type, not by its contents.
    super("Cannot send " + message.getDescriptorForType().getName());
  }
}
