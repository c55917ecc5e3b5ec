/*
 * Parcelable message that screens can pass in a Bundle. read is the only mutable field, so setRead
 * changes just this copy's read flag.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生留言或系统消息；type 为 3 时已读状态由服务器保存
 */
public class WordsDTO implements Parcelable {
    private int id;
    private int type;
    private boolean read;
    private String title;
    private String content;
    private String createDt;

    protected WordsDTO(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        // read travels as a single byte: true is written as 1 and false as 0, and any nonzero byte
        // reads back as true.
        read = in.readByte() != 0;
        title = in.readString();
        content = in.readString();
        createDt = in.readString();
    }

    public static final Creator<WordsDTO> CREATOR = new Creator<WordsDTO>() {
        @Override
        public WordsDTO createFromParcel(Parcel in) {
            return new WordsDTO(in);
        }

        @Override
        public WordsDTO[] newArray(int size) {
            return new WordsDTO[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDt() {
        return createDt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor: id, type, read byte, title, content,
        // createDt. writeString and readString carry null strings through unchanged.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createDt);
    }
}
