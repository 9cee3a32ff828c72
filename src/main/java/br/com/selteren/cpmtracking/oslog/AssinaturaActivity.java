/*
 * Collects a finger-drawn signature and stores it as a PNG file. onCreate stacks the drawing view
 * above a Save button. The button calls salvar, which renders the view into a bitmap and writes it
 * to the path formed from the caller's "path" and "file" extras. The nested view keeps a single
 * Path that grows with every touch and is repainted on each event.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Coleta a assinatura com o dedo. Salvar grava o desenho como imagem em "path" + "file" e devolve
 * RESULT_OK com o caminho do arquivo em "arquivo"; voltar devolve RESULT_CANCELED.
 */
public class AssinaturaActivity extends Activity {

	/**
	 * Created in onCreate and read by salvar for its size and drawing, so salvar must only run
	 * after onCreate.
	 */
	private Assinatura assinatura;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		assinatura = new Assinatura(this);
		// Height 0 with weight 1 lets the signature view take all the vertical space the button
		// leaves.
		layout.addView(assinatura, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button btnSalvar = new Button(this);
		btnSalvar.setText("Salvar");
		layout.addView(btnSalvar);
		setContentView(layout);

		btnSalvar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				salvar();
			}
		});
	}

	private void salvar() {
		// The two extras are joined exactly as given, with no separator added between them.
		String arquivo = getIntent().getStringExtra("path") + getIntent().getStringExtra("file");

		// Math.max keeps both sizes at least 1, because a view not yet laid out reports 0 and
		// createBitmap rejects zero dimensions.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(assinatura.getWidth(), 1), Math.max(assinatura.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// View.draw paints the white background before onDraw's stroke, so the image has no
		// transparent areas.
		assinatura.draw(new Canvas(bitmap));

		try {
			FileOutputStream out = new FileOutputStream(arquivo);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Assinatura não gravada, tente novamente", Toast.LENGTH_SHORT).show();
			// The activity stays open with no result set, so the user can press Save again.
			return;
		}

		// Reached only after the file has been written and closed.
		setResult(RESULT_OK, new Intent().putExtra("arquivo", arquivo));
		finish();
	}

	/** Desenha o traço do dedo sobre fundo branco. */
	static class Assinatura extends View {
		/**
		 * One path holds every stroke; each new ACTION_DOWN starts another subpath without
		 * clearing the earlier ones.
		 */
		private final Path traco = new Path();
		private final Paint caneta = new Paint();

		Assinatura(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			caneta.setAntiAlias(true);
			caneta.setColor(Color.BLACK);
			caneta.setStyle(Paint.Style.STROKE);
			caneta.setStrokeWidth(4);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(traco, caneta);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every other action, including MOVE and UP, draws a line to the event's current
			// point; batched history points inside a MOVE are not used.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				traco.moveTo(event.getX(), event.getY());
			} else {
				traco.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, so the view keeps receiving the MOVE and UP
			// events that follow DOWN.
			return true;
		}
	}
}
