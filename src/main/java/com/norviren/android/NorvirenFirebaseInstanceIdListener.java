/*
 * Refreshes the Firebase token and records it in NorvirenProperties. onTokenRefresh checks the
 * shared static NorvirenProperties.processFlag. Only while it is 0 does it get a token, subscribe
 * to message topics, optionally log the token, store the token, instance ID and sender ID, and
 * report the app installation. It then advances the flag so later refreshes skip that work.
 * STRINGS, filled once by the static initializer, supplies the option key, log prefix and token
 * scope.
 */
package com.norviren.android;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * A service that extends FirebaseInstanceIdService to refresh the Firebase token and store it in the Norviren properties.
 */
public class NorvirenFirebaseInstanceIdListener extends FirebaseInstanceIdService {

	private static final String[] STRINGS;

	// Decodes the encoded string table: each chunk is preceded by its length, every char is XOR-ed with a 7-step key
	static {
		String[] decoded = new String[3];
		String encoded = "";
		int length = encoded.length();
		int position = -1;
		// The first chunk's length is fixed at 9. Each later length is the char just past the
		// previous chunk, and its chunk starts one char after it.
		char chunkLength = '\t';
		int count = 0;
		if ( length == 0 ) STRINGS = decoded; else
		while ( true ) {
			int offset = position + 1;
			char[] chars = encoded.substring( offset, offset + chunkLength ).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) ( keyAt( j ) ^ chars[j] );
				j++;
			} while ( j < chars.length );
			decoded[count++] = new String( chars ).intern();
			position = chunkLength + offset;
			if ( position < length ) {
				chunkLength = encoded.charAt( position );
				continue;
			}
			STRINGS = decoded;
			break;
		}
	}

	/**
	 * Picks one of seven key values by position modulo 7, so position 9 uses the same key as
	 * position 2.
	 */
	private static int keyAt( int position ) {
		switch ( position % 7 ) {
			case 0 :
				return 124;
			case 1 :
				return 64;
			case 2 :
				return 41;
			case 3 :
				return 20;
			case 4 :
				return 68;
			case 5 :
				return 105;
			default :
				return 32;
		}
	}

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();

		int _flag = NorvirenProperties.processFlag;
		FirebaseInstanceId _app = FirebaseInstanceId.getInstance();
		NorvirenProperties _db = NorvirenProperties.with( this );
		String _token_value = _app.getToken();
		Object _value = _token_value;
		// The sender ID serves both as the authorized entity for the explicit token request and as
		// the stored unique ID.
		String _uni  = FirebaseApp.getInstance().getOptions().getGcmSenderId();

		if ( _flag == 0 ) {
			// An empty token from the no-argument call triggers an explicit sender-scoped request;
			// any failure is only printed and leaves the token unchanged.
			if ( TextUtils.isEmpty( _token_value ) ) {
				try {
					_token_value = _app.getToken( _uni, STRINGS[2] );
					_value = _token_value;
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			subscribeMessageTopics();

			_value = NorvirenOptions.getProperty( STRINGS[0], false );
		}

		Boolean _enabled = ( Boolean )_value;

		if ( _flag == 0 ) {
			try {
				if ( _enabled.booleanValue() ) {
					NorvirenLogger.info( STRINGS[1] + _token_value );
				}
			} catch (Exception e2) {
				throw e2;
			}

			_db.setFirebaseToken( _token_value );

			String _instance_id = _app.getId();
			_db.setFirebaseInstanceId( _instance_id );

			_db.setUniqueId( _uni );

			Norviren.getInstance().trackAppInstallation( this );
		}

		try {

			// The flag advances only once the logger is initialized, so until then every refresh
			// repeats the registration steps.
			if (NorvirenLogger.loggerInitialized) {
				NorvirenProperties.processFlag = _flag + 1;
			}

		} catch ( Exception e ) {
			throw e;
		}

	}

	protected void subscribeMessageTopics() {
		Norviren.getInstance().subcribeMessageTopics(null);
	}

	protected void unsubscribeMessageTopics() {
		Norviren.getInstance().unSubcribeMessageTopics(null);
	}
}
