/*
 * Keeps one MoviesCallBacks behind a weak reference in a static field, reached through a lazily
 * created singleton, so the held object can still be garbage collected.
 */
package simp.iffk.tvpm.util;

import java.lang.ref.WeakReference;

public class ActivityReferenceHolder {

	 private static WeakReference<MoviesCallBacks> referenceHomeActivity=null;
	private static ActivityReferenceHolder instance=null;
	private ActivityReferenceHolder(){
		//empty constructor to avoid instantiation
	}
	
	public static ActivityReferenceHolder getInstance(){
		if(instance==null){
			instance=new ActivityReferenceHolder();
		}
		return instance;
	}
	
	public void putReferenceHomeAct(MoviesCallBacks updator){
		referenceHomeActivity=new WeakReference<MoviesCallBacks>(updator);
	}
	
	public MoviesCallBacks getReferenceHomeAct(){
		// Returns null both before any put and once the referent has been collected.
		return referenceHomeActivity!=null?referenceHomeActivity.get():null;
	}
}
