/*
 * Holds a signed-in Firebase account's display name and uid, and prints both in toString.
 */
package pl.bralavia.funnyweather.miscdata;

import androidx.annotation.Keep;

import com.google.firebase.auth.FirebaseUser;

import pl.bralavia.funnyweather.text.StringConcat;

@Keep
public class User {

	public String name;
	/**
	 * The uid is fixed at construction, while name stays public and can be changed later.
	 */
	public final String uid;

	public User( FirebaseUser firebaseUser ) {
		final String displayName = firebaseUser.getDisplayName();
		// name stays null when the account has no display name.
		if(displayName != null) {
			name = displayName;
		}
		this.uid = firebaseUser.getUid();
	}

	@Override
	public String toString() {
		return StringConcat.concat(new StringBuilder().append(User.class.getName()).append("{ ").append(name).append(", "), uid, " }");
	}

}
