/*
 * Wraps a failed billing request as an IOException with a Billing.ResponseCode. The log method
 * then picks crash reporting or plain logging from the severity of that code.
 */
package pl.bralavia.funnyweather.iab;

import com.android.billingclient.api.h;

import java.io.IOException;

import reporting.ErrorReporter;
import logging.LogLevel;
import pl.bralavia.funnyweather.errors.ErrorLog;

public class IABException extends IOException {
	public final Billing.ResponseCode mCode;


	public IABException( h result ) {
		super("Request failed with code: " + result.ŷ + '(' + result.Ȳ + ')');
		final Billing.ResponseCode code = Billing.ResponseCode.fromCode(result.ŷ);
		// fromCode can find no match. Falling back to DEVELOPER_ERROR keeps mCode non-null, so log
		// can always read a severity. The two message-only constructors use the same default.
		this.mCode = code == null ? Billing.ResponseCode.DEVELOPER_ERROR : code;
	}

	public IABException( String message ) {
		super(message);
		this.mCode = Billing.ResponseCode.DEVELOPER_ERROR;
	}


	public IABException( Throwable cause ) {
		super(cause);
		this.mCode = Billing.ResponseCode.DEVELOPER_ERROR;
	}


	public void log( String tag ) {
		Billing.ResponseCode.Severity severity = mCode.severity;
		final LogLevel reID = severity.errorId;
		// A severity without a LogLevel is not expected for a failure. It is reported as an
		// IllegalStateException that wraps this exception.
		if(reID == null) {
			ErrorReporter.report(new IllegalStateException("Expected an error", this));
		}else if(severity == Billing.ResponseCode.Severity.ERROR) {
			ErrorReporter.report(this);
		}else{
			ErrorLog.log(reID, tag, "IABException: " + getMessage(), this);
		}
	}
}
