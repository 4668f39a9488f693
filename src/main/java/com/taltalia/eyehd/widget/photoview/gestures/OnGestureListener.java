package com.taltalia.eyehd.widget.photoview.gestures;

/**
 * Interface contenant les callback liées à un geste appliqués à un Component.
 * 
 */
public interface OnGestureListener {

	/**
	 * Callback appelé lors d'un mouvement du doigt sur le Component.
	 * @param dx Le vecteur du mouvement rapporté à l'abscisse
	 * @param dy Le vecteur du mouvement rapporté à l'ordonnée.
	 */
	void onDrag(float dx, float dy);

	/**
	 * Callback appelé lors d'un mouvement multi-touch (à 2 doigts).
	 * @param scaleFactor Le facteur d'échelle. Indique la proportion en plus ou en moins.
						  Par exemple, scaleFactor  =2 signifie que le component a été aggradi de 2 et scaleFactor=0.5 signifie que le component a été diminué par 2.
	 * @param focusX La position en x du point focal de manière indépendante au component (ou plutôt au Matrix transform associé).
	 * @param focusY La position en y du point focal de manière indépendante au component (ou plutôt au Matrix transform associé).
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * Callback appelé lors d'un mouvement "VELOCITY"
	 * @param velocityX La vélocité du geste par abscisse.
	 * @param velocityY La vélocité du geste par ordonnée.
	 */
	void onFling(float startX, float startY, float velocityX,
			float velocityY);

}
