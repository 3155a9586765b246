/*
 * Single callback that asks the implementer to refresh its dashboard; ActivityReferenceHolder
 * holds one weakly.
 */
package simp.iffk.tvpm.util;

public interface MoviesCallBacks {

	void refreshDashboard();
}
