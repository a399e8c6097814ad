package com.norviren.android;

/**
 * How policy data is encrypted before it is sent. Written to fill the gap: the values are the ones
 * NorvirenProperties stores as an int.
 */
public enum NorvirenPolicyEncryptor {
    NONE(0),
    AES(1);

    private final int value;

    NorvirenPolicyEncryptor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NorvirenPolicyEncryptor valueOf(int value) {
        for (NorvirenPolicyEncryptor encryptor : values()) {
            if (encryptor.value == value) {
                return encryptor;
            }
        }
        return NONE;
    }
}
