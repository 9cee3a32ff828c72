package br.com.selteren.cpmtracking.oslog;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Parte do host: o TintResources do AppCompat nasce com o class loader do sistema, que num celular
 * enxerga as classes do Android. No Robolectric esse loader enxerga o android-all sem
 * instrumentação, e os drawables do Android carregados por ele não são Drawable do sandbox. Aqui o
 * inflater usa o loader do sandbox, como o celular usaria o do sistema.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

	@RealObject
	private DrawableInflater real;

	@Implementation
	protected void __constructor__(Resources res, ClassLoader classLoader) {
		Shadow.invokeConstructor(DrawableInflater.class, real, ClassParameter.from(Resources.class, res),
				ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
	}
}
