package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.jetbrains.cidr.execution.ipcUtils.ProtobufClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages between LLDBDriver and the LLDB front end, in protobuf's descriptor form:
 * <pre>
 * message Request { string command = 1; repeated string args = 2; }
 * message Reply { string error = 1; int32 number = 2; repeated Frame frames = 3; repeated Value values = 4;
 *                 repeated int32 lines = 5; repeated string texts = 6; }
 * message Event { string kind = 1; string reason = 2; int32 number = 3; repeated Thread threads = 4;
 *                 int32 current = 5; string signal = 6; string meaning = 7; }
 * message Frame { int32 number = 1; string function = 2; string file = 3; int32 line = 4; }
 * message Value { string id = 1; string name = 2; string type = 3; string value = 4; int32 children = 5;
 *                 string expression = 6; }
 * message Thread { int32 id = 1; string state = 2; }
 * message Envelope { Reply reply = 1; Event event = 2; Envelope next = 3; }
 * </pre>
 * The reply to "variables" holds the arguments first, their count its number. The driver sends a
 * Request; the front end writes each Reply or Event in an Envelope preceded by
 * its length. The envelopes that arrived together are chained through next, in order, so that the
 * client takes them apart one by one. Request, Reply, Event and Envelope are classes of their own,
 * as the client matches a reply by its class.
 */
public class LLDBProtocol {
  /**
   * Built once when the class loads. type() looks up every message type here.
   */
  private static final Descriptors.FileDescriptor FILE = build();

  private static Descriptors.FileDescriptor build() {
    // In proto3 a field left unset reads as "" or 0, which the driver takes as no error or no
    // number.
    FileDescriptorProto.Builder file = FileDescriptorProto.newBuilder().setName("lldb.proto").setPackage("lldb").setSyntax("proto3");
    file.addMessageType(message("Request", "command", 1, "string", "args", 2, "*string"));
    file.addMessageType(message("Reply", "error", 1, "string", "number", 2, "int32", "frames", 3, "*Frame", "values", 4, "*Value",
                                "lines", 5, "*int32", "texts", 6, "*string"));
    file.addMessageType(message("Event", "kind", 1, "string", "reason", 2, "string", "number", 3, "int32", "threads", 4, "*Thread",
                                "current", 5, "int32", "signal", 6, "string", "meaning", 7, "string"));
    file.addMessageType(message("Frame", "number", 1, "int32", "function", 2, "string", "file", 3, "string", "line", 4, "int32"));
    file.addMessageType(message("Value", "id", 1, "string", "name", 2, "string", "type", 3, "string", "value", 4, "string",
                                "children", 5, "int32", "expression", 6, "string"));
    file.addMessageType(message("Thread", "id", 1, "int32", "state", 2, "string"));
    // next refers to Envelope itself, which is how the parser chains envelopes.
    file.addMessageType(message("Envelope", "reply", 1, "Reply", "event", 2, "Event", "next", 3, "Envelope"));
    try {
      return Descriptors.FileDescriptor.buildFrom(file.build(), new Descriptors.FileDescriptor[0]);
    }
    catch (Descriptors.DescriptorValidationException e) {
      // A descriptor that fails validation means the tables above are wrong, not the input.
      throw new IllegalStateException(e);
    }
  }

  /**
   * A message type of (name, number, type) triples; a type starting with * is repeated, a type
   * with a capital is a message of this file.
   */
  private static DescriptorProto message(String name, Object... fields) {
    DescriptorProto.Builder result = DescriptorProto.newBuilder().setName(name);
    // The fields come in triples, so their count must be a multiple of 3.
    for (int i = 0; i < fields.length; i += 3) {
      String type = (String)fields[i + 2];
      FieldDescriptorProto.Builder field = FieldDescriptorProto.newBuilder().setName((String)fields[i]).setNumber((Integer)fields[i + 1])
        .setLabel(type.startsWith("*") ? FieldDescriptorProto.Label.LABEL_REPEATED : FieldDescriptorProto.Label.LABEL_OPTIONAL);
      type = type.replace("*", "");
      if (type.equals("string")) field.setType(FieldDescriptorProto.Type.TYPE_STRING);
      else if (type.equals("int32")) field.setType(FieldDescriptorProto.Type.TYPE_INT32);
      else field.setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName(".lldb." + type);
      result.addField(field);
    }
    return result.build();
  }

  public static Descriptors.Descriptor type(String name) {
    return FILE.findMessageTypeByName(name);
  }

  /**
   * One message of the protocol: its content is a DynamicMessage of the type.
   */
  public static abstract class LLDBMessage extends GeneratedMessage {
    protected final DynamicMessage myMessage;

    protected LLDBMessage(DynamicMessage message) {
      myMessage = message;
    }

    public String getString(String field) {
      return (String)myMessage.getField(myMessage.getDescriptorForType().findFieldByName(field));
    }

    public int getInt(String field) {
      // Unboxed. An unset int32 reads as 0.
      return (Integer)myMessage.getField(myMessage.getDescriptorForType().findFieldByName(field));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String field) {
      return (List<T>)myMessage.getField(myMessage.getDescriptorForType().findFieldByName(field));
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return myMessage.getDescriptorForType();
    }

    /** The fields with each message of the protocol in its own class. */
    @Override
    public Map<Descriptors.FieldDescriptor, Object> getAllFields() {
      Map<Descriptors.FieldDescriptor, Object> result = new LinkedHashMap<Descriptors.FieldDescriptor, Object>();
      for (Map.Entry<Descriptors.FieldDescriptor, Object> each : myMessage.getAllFields().entrySet()) {
        Object value = each.getValue();
        // Nested Reply, Event and Envelope values are wrapped in their own classes, so the client
        // can tell them apart by class. Every other value is passed as it is.
        String name = value instanceof DynamicMessage ? ((DynamicMessage)value).getDescriptorForType().getName() : "";
        result.put(each.getKey(), name.equals("Reply") ? new Reply((DynamicMessage)value)
                                  : name.equals("Event") ? new Event((DynamicMessage)value)
                                  : name.equals("Envelope") ? new Envelope((DynamicMessage)value) : value);
      }
      return result;
    }

    @Override
    public Object getField(Descriptors.FieldDescriptor field) {
      return myMessage.getField(field);
    }

    @Override
    public boolean hasField(Descriptors.FieldDescriptor field) {
      return myMessage.hasField(field);
    }

    @Override
    public UnknownFieldSet getUnknownFields() {
      return myMessage.getUnknownFields();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      myMessage.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      return myMessage.getSerializedSize();
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      // The content lives in the DynamicMessage, so there is no accessor table and no builder with
      // a parent.
      throw new UnsupportedOperationException();
    }

    @Override
    protected Message.Builder newBuilderForType(BuilderParent parent) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Message.Builder newBuilderForType() {
      return myMessage.newBuilderForType();
    }

    @Override
    public Message.Builder toBuilder() {
      return myMessage.toBuilder();
    }

    @Override
    public Message getDefaultInstanceForType() {
      return myMessage.getDefaultInstanceForType();
    }
  }

  public static final class Request extends LLDBMessage {
    public Request(String command, List<String> args) {
      super(DynamicMessage.newBuilder(type("Request"))
              .setField(type("Request").findFieldByName("command"), command)
              .setField(type("Request").findFieldByName("args"), args).build());
    }
  }

  public static final class Reply extends LLDBMessage {
    Reply(DynamicMessage message) {
      super(message);
    }
  }

  public static final class Event extends LLDBMessage {
    Event(DynamicMessage message) {
      super(message);
    }
  }

  public static final class Envelope extends LLDBMessage {
    Envelope(DynamicMessage message) {
      super(message);
    }
  }

  /**
   * Reads the envelopes that came: their lengths, then each; a last one not all there yet fails
   * the parse, so the client waits for more.
   */
  public static final ProtobufClient.ProtobufParser<Envelope> PARSER = new ProtobufClient.ProtobufParser<Envelope>() {
    public Envelope parse(byte[] bytes) throws IOException {
      CodedInputStream input = CodedInputStream.newInstance(bytes);
      List<byte[]> envelopes = new ArrayList<byte[]>();
      while (!input.isAtEnd()) {
        int length = input.readRawVarint32();
        // A length past the bytes received means the last envelope is incomplete. For example, 10
        // bytes whose 1-byte length says 12 fail, since 1 + 12 > 10.
        if (input.getTotalBytesRead() + length > bytes.length) throw new InvalidProtocolBufferException("The message is not all there");
        envelopes.add(input.readRawBytes(length));
      }
      DynamicMessage result = null;
      // Built from the last envelope back, so each one's next is the one that came after it. A, B,
      // C give C, then B with next C, then A with next B.
      for (int i = envelopes.size() - 1; i >= 0; i--) {
        DynamicMessage.Builder each = DynamicMessage.newBuilder(type("Envelope")).mergeFrom(envelopes.get(i));
        if (result != null) each.setField(type("Envelope").findFieldByName("next"), result);
        result = each.build();
      }
      // No bytes give no envelope.
      return result == null ? null : new Envelope(result);
    }

    public boolean decompose(GeneratedMessage message) {
      // Envelopes are taken apart by the client, which passes their reply or event on.
      return message instanceof Envelope;
    }
  };
}
