package com.taltalia.eyehd.widget.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface définissant une méthode de détection des gestes et des actions adéquates.
 */
public interface GestureDetector {
	
	/**
	 * Analyse les events {@link android.view.MotionEvent} pour en tirer des interractions spécifiques. 
	 * @param event Le Motion event à traiter.
	 * @return true si le traitement a été effectué, false sinon.
	 */
	boolean onTouchEvent(MotionEvent event);
	
	/**
	 * Affecte un Listener OnGestureListener pour recevoir des callback lors d'interractions (gestes).
	 * @param listener le listener pour les interractions.
	 */
	void setOnGestureListener(OnGestureListener listener);
	
	/**
	 * Indique si le détecteur de geste est actuellement en train de récupérer un geste "multi-touch".
	 * @return true s'il est occupé par un geste multi-touch, faux sinon.
	 */
	boolean isScaling();
}
