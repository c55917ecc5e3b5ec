/*
 * Carries two integers, a status and a questionnaire id, across Android components as a
 * Parcelable; writeToParcel and the Parcel constructor must keep the same order, with status
 * first.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeStateDTO  implements Parcelable {
    private int status;

    private int questionNaireToPatientId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getQuestionNaireToPatientId() {
        return questionNaireToPatientId;
    }

    public void setQuestionNaireToPatientId(int questionNaireToPatientId) {
        this.questionNaireToPatientId = questionNaireToPatientId;
    }

   /**
    * The only constructor reads from a Parcel, so code outside this package and its subclasses
    * obtains instances through CREATOR rather than with new.
    */
   protected HomeStateDTO(Parcel in) {
        status = in.readInt();
        questionNaireToPatientId = in.readInt();
    }

    public static final Creator<HomeStateDTO> CREATOR = new Creator<HomeStateDTO>() {
        @Override
        public HomeStateDTO createFromParcel(Parcel in) {
            return new HomeStateDTO(in);
        }

        @Override
        public HomeStateDTO[] newArray(int size) {
            return new HomeStateDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the two ints in the order the constructor reads them; swapping these lines would
        // swap the values on the receiving side.
        dest.writeInt(status);
        dest.writeInt(questionNaireToPatientId);
    }
    }
