package com.lorvirel.crypto.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;


public final class AndesCryptoKitProto {

    public static Descriptors.FileDescriptor fileDescriptor;
    public static final Descriptors.Descriptor clientMaterialDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable clientMaterialFieldAccessorTable;
    public static final Descriptors.Descriptor serverMaterialDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable serverMaterialFieldAccessorTable;
    public static final Descriptors.Descriptor remoteAttestationDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable remoteAttestationFieldAccessorTable;
    public static final Descriptors.Descriptor cipherMaterialV2Descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable cipherMaterialV2FieldAccessorTable;

    static {
        String[] descriptorData = {"\n\u0014AndesCryptoKit.proto\"S\n\u000eClientMaterial\u0012\u0019\n\u0011keystoreCipherDEK\u0018\u0001 \u0001(\f\u0012\u0013\n\u000bseCipherDEK\u0018\u0002 \u0001(\f\u0012\u0011\n\tsha256DEK\u0018\u0003 \u0001(\f\"=\n\u000eServerMaterial\u0012\u0014\n\fsymCipherDEK\u0018\u0001 \u0001(\f\u0012\u0015\n\rasymCipherDEK\u0018\u0002 \u0001(\f\"\u00be\u0001\n\u0011RemoteAttestation\u0012\r\n\u0005nonce\u0018\u0001 \u0001(\f\u0012\r\n\u0005quote\u0018\u0002 \u0001(\f\u0012\u0019\n\u0011pemPckCertificate\u0018\u0003 \u0001(\f\u0012\u000e\n\u0006pckCrl\u0018\u0004 \u0001(\f\u0012\u0013\n\u000btcbInfoJson\u0018\u0005 \u0001(\f\u0012\u0016\n\u000eqeIdentityJson\u0018\u0006 \u0001(\f\u0012\u0011\n\tmrEnclave\u0018\u0007 \u0001(\f\u0012\u0010\n\bmrsigner\u0018\b \u0001(\f\u0012\u000e\n\u0006status\u0018\t \u0001(\u0005\"\u00ad\u0001\n\u0010CipherMaterialV2\u0012'\n\u000eclientMateri",
                "al\u0018\u0001 \u0001(\u000b2\u000f.ClientMaterial\u0012'\n\u000eserverMaterial\u0018\u0002 \u0001(\u000b2\u000f.ServerMaterial\u0012-\n\u0011remoteAttestation\u0018\u0003 \u0001(\u000b2\u0012.RemoteAttestation\u0012\n\n\u0002iv\u0018\u0004 \u0001(\f\u0012\f\n\u0004hmac\u0018\u0005 \u0001(\bB-\n\u0016com.andes.crypto.protoB\u0013AndesCryptoKitProtob\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public final ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                AndesCryptoKitProto.fileDescriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        clientMaterialDescriptor = fileDescriptor.getMessageTypes().get(0);
        String[] clientMaterialFields = {"KeystoreCipherDEK", "SeCipherDEK", "Sha256DEK"};
        clientMaterialFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(clientMaterialDescriptor, clientMaterialFields);
        serverMaterialDescriptor = fileDescriptor.getMessageTypes().get(1);
        String[] serverMaterialFields = {"SymCipherDEK", "AsymCipherDEK"};
        serverMaterialFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(serverMaterialDescriptor, serverMaterialFields);
        remoteAttestationDescriptor = fileDescriptor.getMessageTypes().get(2);
        String[] remoteAttestationFields = {"Nonce", "Quote", "PemPckCertificate", "PckCrl", "TcbInfoJson", "QeIdentityJson", "MrEnclave",
                "Mrsigner", "Status"};
        remoteAttestationFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(remoteAttestationDescriptor, remoteAttestationFields);
        cipherMaterialV2Descriptor = fileDescriptor.getMessageTypes().get(3);
        String[] cipherMaterialV2Fields = {"ClientMaterial", "ServerMaterial", "RemoteAttestation", "Iv", "Hmac"};
        cipherMaterialV2FieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(cipherMaterialV2Descriptor, cipherMaterialV2Fields);
    }

    public static final class CipherMaterialV2 extends GeneratedMessageV3 implements MessageOrBuilder {

        private static final long serialVersionUID = 0;
        public static final CipherMaterialV2 defaultInstance = new CipherMaterialV2();
        public static final CipherMaterialV2Parser parser = new CipherMaterialV2Parser();
        private byte memoizedIsInitialized = -1;
        private ByteString iv_;
        private boolean hmac_;
        private RemoteAttestation remoteAttestation_;
        private ServerMaterial serverMaterial_;
        private ClientMaterial clientMaterial_;

        public static final class CipherMaterialV2Parser extends AbstractParser<CipherMaterialV2> {
            @Override
            public final CipherMaterialV2 parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws InvalidProtocolBufferException {
                return new CipherMaterialV2(stream, registry);
            }
        }

        public CipherMaterialV2(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final Message.Builder newBuilderForType() {
            return defaultInstance.toBuilder();
        }

        private CipherMaterialV2() {
            this.iv_ = ByteString.EMPTY;
            this.hmac_ = false;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new CipherMaterialV2Builder(parent);
        }

        public CipherMaterialV2(CodedInputStream stream, ExtensionRegistryLite registry) {
            this();
            try {
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            int tag = stream.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10: {
                                    ClientMaterial.ClientMaterialBuilder existing = null;
                                    if (this.clientMaterial_ != null) {
                                        existing = this.clientMaterial_.toBuilder();
                                    }
                                    ClientMaterial material = stream.readMessage(ClientMaterial.parser, registry);
                                    this.clientMaterial_ = material;
                                    if (existing != null) {
                                        existing.mergeFields(material);
                                        this.clientMaterial_ = existing.buildPartial();
                                    }
                                    break;
                                }
                                case 18: {
                                    ServerMaterial.ServerMaterialBuilder existing = null;
                                    if (this.serverMaterial_ != null) {
                                        existing = this.serverMaterial_.toBuilder();
                                    }
                                    ServerMaterial material = stream.readMessage(ServerMaterial.parser, registry);
                                    this.serverMaterial_ = material;
                                    if (existing != null) {
                                        existing.mergeFields(material);
                                        this.serverMaterial_ = existing.buildPartial();
                                    }
                                    break;
                                }
                                case 26: {
                                    RemoteAttestation.RemoteAttestationBuilder existing = null;
                                    if (this.remoteAttestation_ != null) {
                                        existing = this.remoteAttestation_.toBuilder();
                                    }
                                    RemoteAttestation attestation = stream.readMessage(RemoteAttestation.parser, registry);
                                    this.remoteAttestation_ = attestation;
                                    if (existing != null) {
                                        existing.mergeFields(attestation);
                                        this.remoteAttestation_ = existing.buildPartial();
                                    }
                                    break;
                                }
                                case 34:
                                    this.iv_ = stream.readBytes();
                                    break;
                                case 40:
                                    this.hmac_ = stream.readBool();
                                    break;
                                default:
                                    if (!this.parseUnknownFieldProto3(stream, unknownFieldsBuilder, registry, tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                        }
                    } catch (Throwable e) {
                        this.unknownFields = unknownFieldsBuilder.build();
                        this.makeExtensionsImmutable();
                        throw e;
                    }
                }
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public static void setClientMaterial(CipherMaterialV2 message, ClientMaterial clientMaterial) {
            message.clientMaterial_ = clientMaterial;
        }

        public static void setHmac(CipherMaterialV2 message, boolean hmac) {
            message.hmac_ = hmac;
        }

        public static void setIv(CipherMaterialV2 message, ByteString iv) {
            message.iv_ = iv;
        }

        public static void setRemoteAttestation(CipherMaterialV2 message, RemoteAttestation remoteAttestation) {
            message.remoteAttestation_ = remoteAttestation;
        }

        public static void setServerMaterial(CipherMaterialV2 message, ServerMaterial serverMaterial) {
            message.serverMaterial_ = serverMaterial;
        }

        public static UnknownFieldSet unknownFieldsOf(CipherMaterialV2 message) {
            return message.unknownFields;
        }

        public static CipherMaterialV2 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parser.parseFrom(data);
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof CipherMaterialV2)) {
                return super.equals(obj);
            }
            CipherMaterialV2 other = (CipherMaterialV2) obj;
            boolean same = this.hasClientMaterial() == other.hasClientMaterial();
            if (this.hasClientMaterial()) {
                same = same && this.getClientMaterial().equals(other.getClientMaterial());
            }
            same = same && this.hasServerMaterial() == other.hasServerMaterial();
            if (this.hasServerMaterial()) {
                same = same && this.getServerMaterial().equals(other.getServerMaterial());
            }
            same = same && this.hasRemoteAttestation() == other.hasRemoteAttestation();
            if (this.hasRemoteAttestation()) {
                same = same && this.getRemoteAttestation().equals(other.getRemoteAttestation());
            }
            return same && this.iv_.equals(other.iv_) && this.hmac_ == other.hmac_
                    && this.unknownFields.equals(other.unknownFields);
        }

        public final ClientMaterial getClientMaterial() {
            return this.clientMaterial_ == null ? ClientMaterial.defaultInstance : this.clientMaterial_;
        }

        @Override
        public final Parser<CipherMaterialV2> getParserForType() {
            return parser;
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (this.clientMaterial_ != null) {
                size = CodedOutputStream.computeMessageSize(1, this.getClientMaterial());
            }
            if (this.serverMaterial_ != null) {
                size += CodedOutputStream.computeMessageSize(2, this.getServerMaterial());
            }
            if (this.remoteAttestation_ != null) {
                size += CodedOutputStream.computeMessageSize(3, this.getRemoteAttestation());
            }
            if (!this.iv_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(4, this.iv_);
            }
            if (this.hmac_) {
                size += CodedOutputStream.computeBoolSize(5, this.hmac_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public final boolean getHmac() {
            return this.hmac_;
        }

        @Override
        public final int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = AndesCryptoKitProto.cipherMaterialV2Descriptor.hashCode() + 779;
            if (this.hasClientMaterial()) {
                hash = (37 * hash + 1) * 53 + this.getClientMaterial().hashCode();
            }
            if (this.hasServerMaterial()) {
                hash = (37 * hash + 2) * 53 + this.getServerMaterial().hashCode();
            }
            if (this.hasRemoteAttestation()) {
                hash = (37 * hash + 3) * 53 + this.getRemoteAttestation().hashCode();
            }
            hash = (37 * hash + 4) * 53;
            hash = ((this.iv_.hashCode() + hash) * 37 + 5) * 53;
            hash = (Internal.hashBoolean(this.hmac_) + hash) * 29;
            hash = this.unknownFields.hashCode() + hash;
            this.memoizedHashCode = hash;
            return hash;
        }

        public final ByteString getIv() {
            return this.iv_;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AndesCryptoKitProto.cipherMaterialV2FieldAccessorTable.ensureFieldAccessorsInitialized(CipherMaterialV2.class, (Class) CipherMaterialV2Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte initialized = this.memoizedIsInitialized;
            if (initialized == 1) {
                return true;
            } else if (initialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public final RemoteAttestation getRemoteAttestation() {
            return this.remoteAttestation_ == null ? RemoteAttestation.defaultInstance : this.remoteAttestation_;
        }

        public final ServerMaterial getServerMaterial() {
            return this.serverMaterial_ == null ? ServerMaterial.defaultInstance : this.serverMaterial_;
        }

        public final boolean hasClientMaterial() {
            return this.clientMaterial_ != null;
        }

        public final boolean hasRemoteAttestation() {
            return this.remoteAttestation_ != null;
        }

        public final boolean hasServerMaterial() {
            return this.serverMaterial_ != null;
        }

        @Override
        public final CipherMaterialV2Builder toBuilder() {
            CipherMaterialV2Builder builder;
            if (this == defaultInstance) {
                builder = new CipherMaterialV2Builder();
            } else {
                builder = new CipherMaterialV2Builder();
                builder.mergeFields(this);
            }
            return builder;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            if (this.clientMaterial_ != null) {
                output.writeMessage(1, this.getClientMaterial());
            }

            if (this.serverMaterial_ != null) {
                output.writeMessage(2, this.getServerMaterial());
            }

            if (this.remoteAttestation_ != null) {
                output.writeMessage(3, this.getRemoteAttestation());
            }

            if (!this.iv_.isEmpty()) {
                output.writeBytes(4, this.iv_);
            }

            if (this.hmac_) {
                output.writeBool(5, this.hmac_);
            }

            this.unknownFields.writeTo(output);
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class CipherMaterialV2Builder extends GeneratedMessageV3.Builder implements MessageOrBuilder {

            public boolean hmac;
            public ClientMaterial clientMaterial = null;
            public ServerMaterial serverMaterial = null;
            public RemoteAttestation remoteAttestation = null;
            public ByteString iv = ByteString.EMPTY;

            public CipherMaterialV2Builder() {
                // forces the message class to be initialised
                CipherMaterialV2 defaults = CipherMaterialV2.defaultInstance;
            }

            @Override
            public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (CipherMaterialV2Builder) super.addRepeatedField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor field) {
                return (CipherMaterialV2Builder) super.clearField(field);
            }

            @Override
            public final Message getDefaultInstanceForType() {
                return CipherMaterialV2.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws IOException {
                mergeFromStream(stream, registry);
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (CipherMaterialV2Builder) super.setField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index,
                    Object value) {
                return (CipherMaterialV2Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (CipherMaterialV2Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clear() {
                this.resetFields();
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (CipherMaterialV2Builder) super.clearOneof(oneof);
            }

            @Override
            public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (CipherMaterialV2Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clone() {
                return (CipherMaterialV2Builder) super.clone();
            }

            public CipherMaterialV2Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                // forces the message class to be initialised
                CipherMaterialV2 defaults = CipherMaterialV2.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(Message message) {
                if (message instanceof CipherMaterialV2) {
                    mergeFields((CipherMaterialV2) message);
                } else {
                    super.mergeFrom(message);
                }
                return this;
            }

            @Override
            public final CipherMaterialV2 build() {
                CipherMaterialV2 message = this.buildPartial();
                if (!message.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(message);
                }
                return message;
            }

            @Override
            public final CipherMaterialV2 buildPartial() {
                CipherMaterialV2 message = new CipherMaterialV2(this);
                CipherMaterialV2.setClientMaterial(message, this.clientMaterial);
                CipherMaterialV2.setServerMaterial(message, this.serverMaterial);
                CipherMaterialV2.setRemoteAttestation(message, this.remoteAttestation);
                CipherMaterialV2.setIv(message, this.iv);
                CipherMaterialV2.setHmac(message, this.hmac);
                this.onBuilt();
                return message;
            }

            public final void resetFields() {
                super.clear();
                this.clientMaterial = null;
                this.serverMaterial = null;
                this.remoteAttestation = null;
                this.iv = ByteString.EMPTY;
                this.hmac = false;
            }

            public final void mergeFields(CipherMaterialV2 other) {
                if (other == CipherMaterialV2.defaultInstance) {
                    return;
                }
                if (other.hasClientMaterial()) {
                    ClientMaterial material = other.getClientMaterial();
                    ClientMaterial current = this.clientMaterial;
                    if (current != null) {
                        ClientMaterial.ClientMaterialBuilder builder = ClientMaterial.defaultInstance.toBuilder();
                        builder.mergeFields(current);
                        builder.mergeFields(material);
                        this.clientMaterial = builder.buildPartial();
                    } else {
                        this.clientMaterial = material;
                    }
                    this.onChanged();
                }
                if (other.hasServerMaterial()) {
                    ServerMaterial material = other.getServerMaterial();
                    ServerMaterial current = this.serverMaterial;
                    if (current != null) {
                        ServerMaterial.ServerMaterialBuilder builder = ServerMaterial.defaultInstance.toBuilder();
                        builder.mergeFields(current);
                        builder.mergeFields(material);
                        this.serverMaterial = builder.buildPartial();
                    } else {
                        this.serverMaterial = material;
                    }
                    this.onChanged();
                }
                if (other.hasRemoteAttestation()) {
                    RemoteAttestation attestation = other.getRemoteAttestation();
                    RemoteAttestation current = this.remoteAttestation;
                    if (current != null) {
                        RemoteAttestation.RemoteAttestationBuilder builder = RemoteAttestation.defaultInstance.toBuilder();
                        builder.mergeFields(current);
                        builder.mergeFields(attestation);
                        this.remoteAttestation = builder.buildPartial();
                    } else {
                        this.remoteAttestation = attestation;
                    }
                    this.onChanged();
                }
                if (other.getIv() != ByteString.EMPTY) {
                    this.setIv(other.getIv());
                }
                if (other.getHmac()) {
                    this.hmac = other.getHmac();
                    this.onChanged();
                }
                super.mergeUnknownFields(CipherMaterialV2.unknownFieldsOf(other));
                this.onChanged();
            }

            public final void mergeFromStream(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
                CipherMaterialV2 unfinished = null;
                CipherMaterialV2 parsed;
                try {
                    try {
                        parsed = CipherMaterialV2.parser.parsePartialFrom(stream, registry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinished = (CipherMaterialV2) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    if (unfinished != null) {
                        this.mergeFields(unfinished);
                    }
                    throw e;
                }
                this.mergeFields(parsed);
            }

            public final void setIv(ByteString iv) {
                if (iv == null) {
                    throw null;
                }
                this.iv = iv;
                this.onChanged();
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.cipherMaterialV2Descriptor;
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.cipherMaterialV2FieldAccessorTable.ensureFieldAccessorsInitialized(CipherMaterialV2.class, (Class) CipherMaterialV2Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }
    }

    public static final class RemoteAttestation extends GeneratedMessageV3 implements MessageOrBuilder {

        private static final long serialVersionUID = 0;
        public static final RemoteAttestation defaultInstance = new RemoteAttestation();
        public static final RemoteAttestationParser parser = new RemoteAttestationParser();
        private byte memoizedIsInitialized = -1;
        private ByteString nonce_;
        private ByteString quote_;
        private ByteString pemPckCertificate_;
        private ByteString pckCrl_;
        private ByteString tcbInfoJson_;
        private ByteString qeIdentityJson_;
        private ByteString mrEnclave_;
        private ByteString mrsigner_;
        private int status_;

        public static final class RemoteAttestationParser extends AbstractParser<RemoteAttestation> {
            @Override
            public final RemoteAttestation parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws InvalidProtocolBufferException {
                return new RemoteAttestation(stream, registry);
            }
        }

        public RemoteAttestation(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final Message.Builder newBuilderForType() {
            return defaultInstance.toBuilder();
        }

        private RemoteAttestation() {
            ByteString empty = ByteString.EMPTY;
            this.nonce_ = empty;
            this.quote_ = empty;
            this.pemPckCertificate_ = empty;
            this.pckCrl_ = empty;
            this.tcbInfoJson_ = empty;
            this.qeIdentityJson_ = empty;
            this.mrEnclave_ = empty;
            this.mrsigner_ = empty;
            this.status_ = 0;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new RemoteAttestationBuilder(parent);
        }

        public RemoteAttestation(CodedInputStream stream, ExtensionRegistryLite registry) {
            this();
            try {
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            int tag = stream.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    this.nonce_ = stream.readBytes();
                                    break;
                                case 18:
                                    this.quote_ = stream.readBytes();
                                    break;
                                case 26:
                                    this.pemPckCertificate_ = stream.readBytes();
                                    break;
                                case 34:
                                    this.pckCrl_ = stream.readBytes();
                                    break;
                                case 42:
                                    this.tcbInfoJson_ = stream.readBytes();
                                    break;
                                case 50:
                                    this.qeIdentityJson_ = stream.readBytes();
                                    break;
                                case 58:
                                    this.mrEnclave_ = stream.readBytes();
                                    break;
                                case 66:
                                    this.mrsigner_ = stream.readBytes();
                                    break;
                                case 72:
                                    this.status_ = stream.readInt32();
                                    break;
                                default:
                                    if (!this.parseUnknownFieldProto3(stream, unknownFieldsBuilder, registry, tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                        }
                    } catch (Throwable e) {
                        this.unknownFields = unknownFieldsBuilder.build();
                        this.makeExtensionsImmutable();
                        throw e;
                    }
                }
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public static void setMrEnclave(RemoteAttestation attestation, ByteString mrEnclave) {
            attestation.mrEnclave_ = mrEnclave;
        }

        public static void setMrsigner(RemoteAttestation attestation, ByteString mrsigner) {
            attestation.mrsigner_ = mrsigner;
        }

        public static void setNonce(RemoteAttestation attestation, ByteString nonce) {
            attestation.nonce_ = nonce;
        }

        public static void setPckCrl(RemoteAttestation attestation, ByteString pckCrl) {
            attestation.pckCrl_ = pckCrl;
        }

        public static void setPemPckCertificate(RemoteAttestation attestation, ByteString pemPckCertificate) {
            attestation.pemPckCertificate_ = pemPckCertificate;
        }

        public static void setQeIdentityJson(RemoteAttestation attestation, ByteString qeIdentityJson) {
            attestation.qeIdentityJson_ = qeIdentityJson;
        }

        public static void setQuote(RemoteAttestation attestation, ByteString quote) {
            attestation.quote_ = quote;
        }

        public static void setStatus(RemoteAttestation attestation, int status) {
            attestation.status_ = status;
        }

        public static void setTcbInfoJson(RemoteAttestation attestation, ByteString tcbInfoJson) {
            attestation.tcbInfoJson_ = tcbInfoJson;
        }

        public static UnknownFieldSet unknownFieldsOf(RemoteAttestation attestation) {
            return attestation.unknownFields;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RemoteAttestation)) {
                return super.equals(obj);
            }
            RemoteAttestation other = (RemoteAttestation) obj;
            return this.nonce_.equals(other.nonce_) && this.quote_.equals(other.quote_)
                    && this.pemPckCertificate_.equals(other.pemPckCertificate_)
                    && this.pckCrl_.equals(other.pckCrl_) && this.tcbInfoJson_.equals(other.tcbInfoJson_)
                    && this.qeIdentityJson_.equals(other.qeIdentityJson_)
                    && this.mrEnclave_.equals(other.mrEnclave_) && this.mrsigner_.equals(other.mrsigner_)
                    && this.status_ == other.status_ && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public final Parser<RemoteAttestation> getParserForType() {
            return parser;
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!this.nonce_.isEmpty()) {
                size = CodedOutputStream.computeBytesSize(1, this.nonce_);
            }
            if (!this.quote_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(2, this.quote_);
            }
            if (!this.pemPckCertificate_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(3, this.pemPckCertificate_);
            }
            if (!this.pckCrl_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(4, this.pckCrl_);
            }
            if (!this.tcbInfoJson_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(5, this.tcbInfoJson_);
            }
            if (!this.qeIdentityJson_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(6, this.qeIdentityJson_);
            }
            if (!this.mrEnclave_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(7, this.mrEnclave_);
            }
            if (!this.mrsigner_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(8, this.mrsigner_);
            }
            if (this.status_ != 0) {
                size += CodedOutputStream.computeInt32Size(9, this.status_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public final ByteString getMrEnclave() {
            return this.mrEnclave_;
        }

        public final ByteString getMrsigner() {
            return this.mrsigner_;
        }

        public final ByteString getNonce() {
            return this.nonce_;
        }

        public final ByteString getPckCrl() {
            return this.pckCrl_;
        }

        public final ByteString getPemPckCertificate() {
            return this.pemPckCertificate_;
        }

        public final ByteString getQeIdentityJson() {
            return this.qeIdentityJson_;
        }

        public final ByteString getQuote() {
            return this.quote_;
        }

        public final int getStatus() {
            return this.status_;
        }

        public final ByteString getTcbInfoJson() {
            return this.tcbInfoJson_;
        }

        @Override
        public final int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = ((AndesCryptoKitProto.remoteAttestationDescriptor.hashCode() + 779) * 37 + 1) * 53;
            hash = ((this.nonce_.hashCode() + hash) * 37 + 2) * 53;
            hash = ((this.quote_.hashCode() + hash) * 37 + 3) * 53;
            hash = ((this.pemPckCertificate_.hashCode() + hash) * 37 + 4) * 53;
            hash = ((this.pckCrl_.hashCode() + hash) * 37 + 5) * 53;
            hash = ((this.tcbInfoJson_.hashCode() + hash) * 37 + 6) * 53;
            hash = ((this.qeIdentityJson_.hashCode() + hash) * 37 + 7) * 53;
            hash = ((this.mrEnclave_.hashCode() + hash) * 37 + 8) * 53;
            hash = (((this.mrsigner_.hashCode() + hash) * 37 + 9) * 53 + this.status_) * 29;
            hash = this.unknownFields.hashCode() + hash;
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AndesCryptoKitProto.remoteAttestationFieldAccessorTable.ensureFieldAccessorsInitialized(RemoteAttestation.class, (Class) RemoteAttestationBuilder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte initialized = this.memoizedIsInitialized;
            if (initialized == 1) {
                return true;
            } else if (initialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public final RemoteAttestationBuilder toBuilder() {
            RemoteAttestationBuilder builder;
            if (this == defaultInstance) {
                builder = new RemoteAttestationBuilder();
            } else {
                builder = new RemoteAttestationBuilder();
                builder.mergeFields(this);
            }
            return builder;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            if (!this.nonce_.isEmpty()) {
                output.writeBytes(1, this.nonce_);
            }

            if (!this.quote_.isEmpty()) {
                output.writeBytes(2, this.quote_);
            }

            if (!this.pemPckCertificate_.isEmpty()) {
                output.writeBytes(3, this.pemPckCertificate_);
            }

            if (!this.pckCrl_.isEmpty()) {
                output.writeBytes(4, this.pckCrl_);
            }

            if (!this.tcbInfoJson_.isEmpty()) {
                output.writeBytes(5, this.tcbInfoJson_);
            }

            if (!this.qeIdentityJson_.isEmpty()) {
                output.writeBytes(6, this.qeIdentityJson_);
            }

            if (!this.mrEnclave_.isEmpty()) {
                output.writeBytes(7, this.mrEnclave_);
            }

            if (!this.mrsigner_.isEmpty()) {
                output.writeBytes(8, this.mrsigner_);
            }

            int status = this.status_;
            if (status != 0) {
                output.writeInt32(9, status);
            }

            this.unknownFields.writeTo(output);
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class RemoteAttestationBuilder extends GeneratedMessageV3.Builder implements MessageOrBuilder {

            public int status;
            public ByteString nonce;
            public ByteString quote;
            public ByteString pemPckCertificate;
            public ByteString pckCrl;
            public ByteString tcbInfoJson;
            public ByteString qeIdentityJson;
            public ByteString mrEnclave;
            public ByteString mrsigner;

            public RemoteAttestationBuilder() {
                ByteString empty = ByteString.EMPTY;
                this.nonce = empty;
                this.quote = empty;
                this.pemPckCertificate = empty;
                this.pckCrl = empty;
                this.tcbInfoJson = empty;
                this.qeIdentityJson = empty;
                this.mrEnclave = empty;
                this.mrsigner = empty;
                // forces the message class to be initialised
                RemoteAttestation defaults = RemoteAttestation.defaultInstance;
            }

            @Override
            public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (RemoteAttestationBuilder) super.addRepeatedField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor field) {
                return (RemoteAttestationBuilder) super.clearField(field);
            }

            @Override
            public final Message getDefaultInstanceForType() {
                return RemoteAttestation.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws IOException {
                mergeFromStream(stream, registry);
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (RemoteAttestationBuilder) super.setField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index,
                    Object value) {
                return (RemoteAttestationBuilder) super.setRepeatedField(field, index, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (RemoteAttestationBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clear() {
                this.resetFields();
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (RemoteAttestationBuilder) super.clearOneof(oneof);
            }

            @Override
            public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (RemoteAttestationBuilder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clone() {
                return (RemoteAttestationBuilder) super.clone();
            }

            public RemoteAttestationBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                ByteString empty = ByteString.EMPTY;
                this.nonce = empty;
                this.quote = empty;
                this.pemPckCertificate = empty;
                this.pckCrl = empty;
                this.tcbInfoJson = empty;
                this.qeIdentityJson = empty;
                this.mrEnclave = empty;
                this.mrsigner = empty;
                // forces the message class to be initialised
                RemoteAttestation defaults = RemoteAttestation.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(Message message) {
                if (message instanceof RemoteAttestation) {
                    mergeFields((RemoteAttestation) message);
                } else {
                    super.mergeFrom(message);
                }
                return this;
            }

            @Override
            public final RemoteAttestation build() {
                RemoteAttestation attestation = this.buildPartial();
                if (!attestation.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(attestation);
                }
                return attestation;
            }

            @Override
            public final RemoteAttestation buildPartial() {
                RemoteAttestation attestation = new RemoteAttestation(this);
                RemoteAttestation.setNonce(attestation, this.nonce);
                RemoteAttestation.setQuote(attestation, this.quote);
                RemoteAttestation.setPemPckCertificate(attestation, this.pemPckCertificate);
                RemoteAttestation.setPckCrl(attestation, this.pckCrl);
                RemoteAttestation.setTcbInfoJson(attestation, this.tcbInfoJson);
                RemoteAttestation.setQeIdentityJson(attestation, this.qeIdentityJson);
                RemoteAttestation.setMrEnclave(attestation, this.mrEnclave);
                RemoteAttestation.setMrsigner(attestation, this.mrsigner);
                RemoteAttestation.setStatus(attestation, this.status);
                this.onBuilt();
                return attestation;
            }

            public final void resetFields() {
                super.clear();
                ByteString empty = ByteString.EMPTY;
                this.nonce = empty;
                this.quote = empty;
                this.pemPckCertificate = empty;
                this.pckCrl = empty;
                this.tcbInfoJson = empty;
                this.qeIdentityJson = empty;
                this.mrEnclave = empty;
                this.mrsigner = empty;
                this.status = 0;
            }

            public final void mergeFields(RemoteAttestation other) {
                if (other == RemoteAttestation.defaultInstance) {
                    return;
                }
                ByteString empty = ByteString.EMPTY;
                if (other.getNonce() != empty) {
                    ByteString value = other.getNonce();
                    if (value == null) {
                        throw null;
                    }
                    this.nonce = value;
                    this.onChanged();
                }
                if (other.getQuote() != empty) {
                    ByteString value = other.getQuote();
                    if (value == null) {
                        throw null;
                    }
                    this.quote = value;
                    this.onChanged();
                }
                if (other.getPemPckCertificate() != empty) {
                    ByteString value = other.getPemPckCertificate();
                    if (value == null) {
                        throw null;
                    }
                    this.pemPckCertificate = value;
                    this.onChanged();
                }
                if (other.getPckCrl() != empty) {
                    ByteString value = other.getPckCrl();
                    if (value == null) {
                        throw null;
                    }
                    this.pckCrl = value;
                    this.onChanged();
                }
                if (other.getTcbInfoJson() != empty) {
                    ByteString value = other.getTcbInfoJson();
                    if (value == null) {
                        throw null;
                    }
                    this.tcbInfoJson = value;
                    this.onChanged();
                }
                if (other.getQeIdentityJson() != empty) {
                    ByteString value = other.getQeIdentityJson();
                    if (value == null) {
                        throw null;
                    }
                    this.qeIdentityJson = value;
                    this.onChanged();
                }
                if (other.getMrEnclave() != empty) {
                    ByteString value = other.getMrEnclave();
                    if (value == null) {
                        throw null;
                    }
                    this.mrEnclave = value;
                    this.onChanged();
                }
                if (other.getMrsigner() != empty) {
                    ByteString value = other.getMrsigner();
                    if (value == null) {
                        throw null;
                    }
                    this.mrsigner = value;
                    this.onChanged();
                }
                if (other.getStatus() != 0) {
                    this.status = other.getStatus();
                    this.onChanged();
                }
                super.mergeUnknownFields(RemoteAttestation.unknownFieldsOf(other));
                this.onChanged();
            }

            public final void mergeFromStream(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
                RemoteAttestation unfinished = null;
                RemoteAttestation parsed;
                try {
                    try {
                        parsed = RemoteAttestation.parser.parsePartialFrom(stream, registry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinished = (RemoteAttestation) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    if (unfinished != null) {
                        this.mergeFields(unfinished);
                    }
                    throw e;
                }
                this.mergeFields(parsed);
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.remoteAttestationDescriptor;
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.remoteAttestationFieldAccessorTable.ensureFieldAccessorsInitialized(RemoteAttestation.class, (Class) RemoteAttestationBuilder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }
    }

    public static final class ServerMaterial extends GeneratedMessageV3 implements MessageOrBuilder {

        private static final long serialVersionUID = 0;
        public static final ServerMaterial defaultInstance = new ServerMaterial();
        public static final ServerMaterialParser parser = new ServerMaterialParser();
        private byte memoizedIsInitialized = -1;
        private ByteString symCipherDEK_;
        private ByteString asymCipherDEK_;

        public static final class ServerMaterialParser extends AbstractParser<ServerMaterial> {
            @Override
            public final ServerMaterial parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws InvalidProtocolBufferException {
                return new ServerMaterial(stream, registry);
            }
        }

        public ServerMaterial(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final Message.Builder newBuilderForType() {
            return defaultInstance.toBuilder();
        }

        private ServerMaterial() {
            this.asymCipherDEK_ = this.symCipherDEK_ = ByteString.EMPTY;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new ServerMaterialBuilder(parent);
        }

        public ServerMaterial(CodedInputStream stream, ExtensionRegistryLite registry) {
            this();
            try {
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            int tag = stream.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    this.symCipherDEK_ = stream.readBytes();
                                    break;
                                case 18:
                                    this.asymCipherDEK_ = stream.readBytes();
                                    break;
                                default:
                                    if (!this.parseUnknownFieldProto3(stream, unknownFieldsBuilder, registry, tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                        }
                    } catch (Throwable e) {
                        this.unknownFields = unknownFieldsBuilder.build();
                        this.makeExtensionsImmutable();
                        throw e;
                    }
                }
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public static void setAsymCipherDEK(ServerMaterial material, ByteString asymCipherDEK) {
            material.asymCipherDEK_ = asymCipherDEK;
        }

        public static void setSymCipherDEK(ServerMaterial material, ByteString symCipherDEK) {
            material.symCipherDEK_ = symCipherDEK;
        }

        public static UnknownFieldSet unknownFieldsOf(ServerMaterial material) {
            return material.unknownFields;
        }

        public final ByteString getAsymCipherDEK() {
            return this.asymCipherDEK_;
        }

        public final ByteString getSymCipherDEK() {
            return this.symCipherDEK_;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ServerMaterial)) {
                return super.equals(obj);
            }
            ServerMaterial other = (ServerMaterial) obj;
            return this.symCipherDEK_.equals(other.symCipherDEK_) && this.asymCipherDEK_.equals(other.asymCipherDEK_)
                    && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public final ServerMaterialBuilder toBuilder() {
            ServerMaterialBuilder builder;
            if (this == defaultInstance) {
                builder = new ServerMaterialBuilder();
            } else {
                builder = new ServerMaterialBuilder();
                builder.mergeFields(this);
            }
            return builder;
        }

        @Override
        public final Parser<ServerMaterial> getParserForType() {
            return parser;
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!this.symCipherDEK_.isEmpty()) {
                size = CodedOutputStream.computeBytesSize(1, this.symCipherDEK_);
            }
            if (!this.asymCipherDEK_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(2, this.asymCipherDEK_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public final int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = ((AndesCryptoKitProto.serverMaterialDescriptor.hashCode() + 779) * 37 + 1) * 53;
            hash = ((this.symCipherDEK_.hashCode() + hash) * 37 + 2) * 53;
            hash = (this.asymCipherDEK_.hashCode() + hash) * 29;
            hash = this.unknownFields.hashCode() + hash;
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AndesCryptoKitProto.serverMaterialFieldAccessorTable.ensureFieldAccessorsInitialized(ServerMaterial.class, (Class) ServerMaterialBuilder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte initialized = this.memoizedIsInitialized;
            if (initialized == 1) {
                return true;
            } else if (initialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            if (!this.symCipherDEK_.isEmpty()) {
                output.writeBytes(1, this.symCipherDEK_);
            }

            if (!this.asymCipherDEK_.isEmpty()) {
                output.writeBytes(2, this.asymCipherDEK_);
            }

            this.unknownFields.writeTo(output);
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class ServerMaterialBuilder extends GeneratedMessageV3.Builder implements MessageOrBuilder {

            public ByteString symCipherDEK;
            public ByteString asymCipherDEK = symCipherDEK = ByteString.EMPTY;

            public ServerMaterialBuilder() {
                // forces the message class to be initialised
                ServerMaterial defaults = ServerMaterial.defaultInstance;
            }

            @Override
            public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ServerMaterialBuilder) super.addRepeatedField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ServerMaterialBuilder) super.clearField(field);
            }

            @Override
            public final Message getDefaultInstanceForType() {
                return ServerMaterial.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws IOException {
                mergeFromStream(stream, registry);
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ServerMaterialBuilder) super.setField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index,
                    Object value) {
                return (ServerMaterialBuilder) super.setRepeatedField(field, index, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ServerMaterialBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ServerMaterialBuilder) super.clearOneof(oneof);
            }

            @Override
            public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ServerMaterialBuilder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clear() {
                super.clear();
                this.asymCipherDEK = this.symCipherDEK = ByteString.EMPTY;
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder clone() {
                return (ServerMaterialBuilder) super.clone();
            }

            public ServerMaterialBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                // forces the message class to be initialised
                ServerMaterial defaults = ServerMaterial.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(Message message) {
                if (message instanceof ServerMaterial) {
                    mergeFields((ServerMaterial) message);
                } else {
                    super.mergeFrom(message);
                }
                return this;
            }

            @Override
            public final ServerMaterial build() {
                ServerMaterial material = this.buildPartial();
                if (!material.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(material);
                }
                return material;
            }

            @Override
            public final ServerMaterial buildPartial() {
                ServerMaterial material = new ServerMaterial(this);
                ServerMaterial.setSymCipherDEK(material, this.symCipherDEK);
                ServerMaterial.setAsymCipherDEK(material, this.asymCipherDEK);
                this.onBuilt();
                return material;
            }

            public final void mergeFields(ServerMaterial other) {
                if (other == ServerMaterial.defaultInstance) {
                    return;
                }
                ByteString empty = ByteString.EMPTY;
                if (other.getSymCipherDEK() != empty) {
                    ByteString value = other.getSymCipherDEK();
                    if (value == null) {
                        throw null;
                    }
                    this.symCipherDEK = value;
                    this.onChanged();
                }
                if (other.getAsymCipherDEK() != empty) {
                    ByteString value = other.getAsymCipherDEK();
                    if (value == null) {
                        throw null;
                    }
                    this.asymCipherDEK = value;
                    this.onChanged();
                }
                super.mergeUnknownFields(ServerMaterial.unknownFieldsOf(other));
                this.onChanged();
            }

            public final void mergeFromStream(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
                ServerMaterial unfinished = null;
                ServerMaterial parsed;
                try {
                    try {
                        parsed = ServerMaterial.parser.parsePartialFrom(stream, registry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinished = (ServerMaterial) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    if (unfinished != null) {
                        this.mergeFields(unfinished);
                    }
                    throw e;
                }
                this.mergeFields(parsed);
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.serverMaterialDescriptor;
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.serverMaterialFieldAccessorTable.ensureFieldAccessorsInitialized(ServerMaterial.class, (Class) ServerMaterialBuilder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }
    }

    public static final class ClientMaterial extends GeneratedMessageV3 implements MessageOrBuilder {

        private static final long serialVersionUID = 0;
        public static final ClientMaterial defaultInstance = new ClientMaterial();
        public static final ClientMaterialParser parser = new ClientMaterialParser();
        private byte memoizedIsInitialized = -1;
        private ByteString keystoreCipherDEK_;
        private ByteString seCipherDEK_;
        private ByteString sha256DEK_;

        public static final class ClientMaterialParser extends AbstractParser<ClientMaterial> {
            @Override
            public final ClientMaterial parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws InvalidProtocolBufferException {
                return new ClientMaterial(stream, registry);
            }
        }

        public ClientMaterial(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final Message.Builder newBuilderForType() {
            return defaultInstance.toBuilder();
        }

        private ClientMaterial() {
            ByteString empty = ByteString.EMPTY;
            this.keystoreCipherDEK_ = empty;
            this.seCipherDEK_ = empty;
            this.sha256DEK_ = empty;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new ClientMaterialBuilder(parent);
        }

        public ClientMaterial(CodedInputStream stream, ExtensionRegistryLite registry) {
            this();
            try {
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            int tag = stream.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    this.keystoreCipherDEK_ = stream.readBytes();
                                    break;
                                case 18:
                                    this.seCipherDEK_ = stream.readBytes();
                                    break;
                                case 26:
                                    this.sha256DEK_ = stream.readBytes();
                                    break;
                                default:
                                    if (!this.parseUnknownFieldProto3(stream, unknownFieldsBuilder, registry, tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                        }
                    } catch (Throwable e) {
                        this.unknownFields = unknownFieldsBuilder.build();
                        this.makeExtensionsImmutable();
                        throw e;
                    }
                }
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public static void setKeystoreCipherDEK(ClientMaterial material, ByteString keystoreCipherDEK) {
            material.keystoreCipherDEK_ = keystoreCipherDEK;
        }

        public static void setSeCipherDEK(ClientMaterial material, ByteString seCipherDEK) {
            material.seCipherDEK_ = seCipherDEK;
        }

        public static void setSha256DEK(ClientMaterial material, ByteString sha256DEK) {
            material.sha256DEK_ = sha256DEK;
        }

        public static UnknownFieldSet unknownFieldsOf(ClientMaterial material) {
            return material.unknownFields;
        }

        public final ByteString getKeystoreCipherDEK() {
            return this.keystoreCipherDEK_;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ClientMaterial)) {
                return super.equals(obj);
            }
            ClientMaterial other = (ClientMaterial) obj;
            return this.keystoreCipherDEK_.equals(other.keystoreCipherDEK_)
                    && this.seCipherDEK_.equals(other.seCipherDEK_) && this.sha256DEK_.equals(other.sha256DEK_)
                    && this.unknownFields.equals(other.unknownFields);
        }

        public final ByteString getSeCipherDEK() {
            return this.seCipherDEK_;
        }

        public final ByteString getSha256DEK() {
            return this.sha256DEK_;
        }

        @Override
        public final Parser<ClientMaterial> getParserForType() {
            return parser;
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!this.keystoreCipherDEK_.isEmpty()) {
                size = CodedOutputStream.computeBytesSize(1, this.keystoreCipherDEK_);
            }
            if (!this.seCipherDEK_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(2, this.seCipherDEK_);
            }
            if (!this.sha256DEK_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(3, this.sha256DEK_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public final ClientMaterialBuilder toBuilder() {
            ClientMaterialBuilder builder;
            if (this == defaultInstance) {
                builder = new ClientMaterialBuilder();
            } else {
                builder = new ClientMaterialBuilder();
                builder.mergeFields(this);
            }
            return builder;
        }

        @Override
        public final int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = ((AndesCryptoKitProto.clientMaterialDescriptor.hashCode() + 779) * 37 + 1) * 53;
            hash = ((this.keystoreCipherDEK_.hashCode() + hash) * 37 + 2) * 53;
            hash = ((this.seCipherDEK_.hashCode() + hash) * 37 + 3) * 53;
            hash = (this.sha256DEK_.hashCode() + hash) * 29;
            hash = this.unknownFields.hashCode() + hash;
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AndesCryptoKitProto.clientMaterialFieldAccessorTable.ensureFieldAccessorsInitialized(ClientMaterial.class, (Class) ClientMaterialBuilder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte initialized = this.memoizedIsInitialized;
            if (initialized == 1) {
                return true;
            } else if (initialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            if (!this.keystoreCipherDEK_.isEmpty()) {
                output.writeBytes(1, this.keystoreCipherDEK_);
            }

            if (!this.seCipherDEK_.isEmpty()) {
                output.writeBytes(2, this.seCipherDEK_);
            }

            if (!this.sha256DEK_.isEmpty()) {
                output.writeBytes(3, this.sha256DEK_);
            }

            this.unknownFields.writeTo(output);
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class ClientMaterialBuilder extends GeneratedMessageV3.Builder implements MessageOrBuilder {

            public ByteString keystoreCipherDEK;
            public ByteString seCipherDEK;
            public ByteString sha256DEK;

            public ClientMaterialBuilder() {
                ByteString empty = ByteString.EMPTY;
                this.keystoreCipherDEK = empty;
                this.seCipherDEK = empty;
                this.sha256DEK = empty;
                // forces the message class to be initialised
                ClientMaterial defaults = ClientMaterial.defaultInstance;
            }

            @Override
            public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ClientMaterialBuilder) super.addRepeatedField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ClientMaterialBuilder) super.clearField(field);
            }

            @Override
            public final Message getDefaultInstanceForType() {
                return ClientMaterial.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite registry)
                    throws IOException {
                mergeFromStream(stream, registry);
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ClientMaterialBuilder) super.setField(field, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index,
                    Object value) {
                return (ClientMaterialBuilder) super.setRepeatedField(field, index, value);
            }

            @Override
            public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ClientMaterialBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ClientMaterialBuilder) super.clearOneof(oneof);
            }

            @Override
            public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ClientMaterialBuilder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final GeneratedMessageV3.Builder clear() {
                super.clear();
                ByteString empty = ByteString.EMPTY;
                this.keystoreCipherDEK = empty;
                this.seCipherDEK = empty;
                this.sha256DEK = empty;
                return this;
            }

            @Override
            public final GeneratedMessageV3.Builder clone() {
                return (ClientMaterialBuilder) super.clone();
            }

            public ClientMaterialBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                ByteString empty = ByteString.EMPTY;
                this.keystoreCipherDEK = empty;
                this.seCipherDEK = empty;
                this.sha256DEK = empty;
                // forces the message class to be initialised
                ClientMaterial defaults = ClientMaterial.defaultInstance;
            }

            @Override
            public final AbstractMessage.Builder mergeFrom(Message message) {
                if (message instanceof ClientMaterial) {
                    mergeFields((ClientMaterial) message);
                } else {
                    super.mergeFrom(message);
                }
                return this;
            }

            @Override
            public final ClientMaterial build() {
                ClientMaterial material = this.buildPartial();
                if (!material.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(material);
                }
                return material;
            }

            @Override
            public final ClientMaterial buildPartial() {
                ClientMaterial material = new ClientMaterial(this);
                ClientMaterial.setKeystoreCipherDEK(material, this.keystoreCipherDEK);
                ClientMaterial.setSeCipherDEK(material, this.seCipherDEK);
                ClientMaterial.setSha256DEK(material, this.sha256DEK);
                this.onBuilt();
                return material;
            }

            public final void mergeFields(ClientMaterial other) {
                if (other == ClientMaterial.defaultInstance) {
                    return;
                }
                ByteString empty = ByteString.EMPTY;
                if (other.getKeystoreCipherDEK() != empty) {
                    this.setKeystoreCipherDEK(other.getKeystoreCipherDEK());
                }
                if (other.getSeCipherDEK() != empty) {
                    ByteString value = other.getSeCipherDEK();
                    if (value == null) {
                        throw null;
                    }
                    this.seCipherDEK = value;
                    this.onChanged();
                }
                if (other.getSha256DEK() != empty) {
                    ByteString value = other.getSha256DEK();
                    if (value == null) {
                        throw null;
                    }
                    this.sha256DEK = value;
                    this.onChanged();
                }
                super.mergeUnknownFields(ClientMaterial.unknownFieldsOf(other));
                this.onChanged();
            }

            public final void mergeFromStream(CodedInputStream stream, ExtensionRegistryLite registry) throws IOException {
                ClientMaterial unfinished = null;
                ClientMaterial parsed;
                try {
                    try {
                        parsed = ClientMaterial.parser.parsePartialFrom(stream, registry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinished = (ClientMaterial) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    if (unfinished != null) {
                        this.mergeFields(unfinished);
                    }
                    throw e;
                }
                this.mergeFields(parsed);
            }

            public final void setKeystoreCipherDEK(ByteString keystoreCipherDEK) {
                if (keystoreCipherDEK == null) {
                    throw null;
                }
                this.keystoreCipherDEK = keystoreCipherDEK;
                this.onChanged();
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.clientMaterialDescriptor;
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.clientMaterialFieldAccessorTable.ensureFieldAccessorsInitialized(ClientMaterial.class, (Class) ClientMaterialBuilder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }
    }
}
