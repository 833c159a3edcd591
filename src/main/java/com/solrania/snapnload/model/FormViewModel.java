/*
 * Holds one form's schema, extracted data and submission details behind getters only, and makes
 * them Parcelable so Android can pass an instance between components. The public constructor sets
 * every field directly, while the Parcel constructor, reached through CREATOR, rebuilds an
 * instance by reading the fields in exactly the order writeToParcel writes them.
 */
package com.solrania.snapnload.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrania.snapnload.ocr.model.FormDataModel;
import com.solrania.snapnload.ocr.model.FormSchemaModel;

@SuppressWarnings({"unused"})
public class FormViewModel implements Parcelable {
    private String formName;

    private FormSchemaModel formSchema;

    private FormDataModel formData;

    private String mediaIds;

    private String formSubmissionId;

    private int minProof;

    private int maxProof;

    private String createdBy;

    private String createdOn;

    private Boolean isSync;

    private String errorCode;

    private String errorMessage;

    private String proofErrorMessage;

    public FormViewModel(String formName, FormSchemaModel schema, FormDataModel formData,
                         String mediaIds, String formSubmissionId, int minProof, int maxProof, String createdBy,
                         String createdOn, Boolean isSync, String errorCode, String errorMessage,
                         String proofErrorMessage) {
        this.formName = formName;
        this.formSchema = schema;
        this.formData = formData;
        this.mediaIds = mediaIds;
        this.formSubmissionId = formSubmissionId;
        this.minProof = minProof;
        this.maxProof = maxProof;
        this.createdBy = createdBy;
        this.createdOn = createdOn;
        this.isSync = isSync;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.proofErrorMessage = proofErrorMessage;
    }

    public String getFormName() {
        return formName;
    }

    public FormSchemaModel getFormSchema() {
        return formSchema;
    }

    public FormDataModel getFormData() {
        return formData;
    }

    public String getMediaIds() {
        return mediaIds;
    }

    public String getFormSubmissionId() {
        return formSubmissionId;
    }

    public int getMinProof() {
        return minProof;
    }

    public int getMaxProof() {
        return maxProof;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public Boolean getSync() {
        return isSync;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getProofErrorMessage() {
        return proofErrorMessage;
    }

    // Must read the fields in exactly the order, and with the same Parcel methods, that
    // writeToParcel uses. Moving, adding or dropping one read here without the matching write
    // shifts every later field and corrupts the rebuilt object.
    protected FormViewModel(Parcel in) {
        formName = in.readString();
        // readValue reads the type tag written by writeValue and rebuilds the object, using this
        // class loader to resolve the model class; a null written by writeValue comes back as
        // null.
        formSchema = (FormSchemaModel) in.readValue(FormSchemaModel.class.getClassLoader());
        formData = (FormDataModel) in.readValue(FormDataModel.class.getClassLoader());
        mediaIds = in.readString();
        formSubmissionId = in.readString();
        minProof = in.readInt();
        maxProof = in.readInt();
        createdBy = in.readString();
        createdOn = in.readString();
        byte IsSyncVal = in.readByte();
        // Decodes the three-state flag from writeToParcel: byte 2 gives null, byte 0 gives false,
        // and any other value (1 in practice) gives true.
        isSync = IsSyncVal == 0x02 ? null : IsSyncVal != 0x00;
        errorCode = in.readString();
        errorMessage = in.readString();
        proofErrorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formName);
        // writeValue stores a type tag before the object, so the schema and data objects must be
        // of a kind Parcel can write, such as Parcelable or Serializable, or this call throws.
        dest.writeValue(formSchema);
        dest.writeValue(formData);
        dest.writeString(mediaIds);
        dest.writeString(formSubmissionId);
        dest.writeInt(minProof);
        dest.writeInt(maxProof);
        dest.writeString(createdBy);
        dest.writeString(createdOn);
        // The Boolean wrapper can be null, and Parcel has no direct write for that, so one byte
        // carries three states: 0 for false, 1 for true, 2 for null. The constructor above must
        // keep the same codes.
        if (isSync == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isSync ? 0x01 : 0x00));
        }
        dest.writeString(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(proofErrorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Android finds this public static field by name when unparceling, so it must keep the name
    // CREATOR; newArray only allocates an empty array of the requested size.
    public static final Parcelable.Creator<FormViewModel> CREATOR = new Parcelable.Creator<FormViewModel>() {
        @Override
        public FormViewModel createFromParcel(Parcel in) {
            return new FormViewModel(in);
        }

        @Override
        public FormViewModel[] newArray(int size) {
            return new FormViewModel[size];
        }
    };
}
