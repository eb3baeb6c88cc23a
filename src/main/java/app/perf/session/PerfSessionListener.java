/*
 * Single-method callback that receives a Firebase Performance PerfSession.
 */
package app.perf.session;

import com.google.firebase.perf.session.PerfSession;

public
interface PerfSessionListener {

    void onPerfSession(PerfSession session);
}
