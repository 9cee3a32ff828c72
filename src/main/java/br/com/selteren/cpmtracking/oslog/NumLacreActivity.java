/*
 * Reads a seal number for a Malote by scanning and stores it. onCreate takes the Malote from the
 * "maloteParam" extra and starts the scan at once, with no layout set. onActivityResult receives
 * the scanned text, and registraLacre writes it into the Malote, saves it through MaloteModel,
 * shows a toast and closes.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;

public class NumLacreActivity extends Activity {

    private Malote maloteParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        maloteParam = (Malote) getIntent().getSerializableExtra("maloteParam");

        IntentIntegrator.initiateScan(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                // A cancelled scan falls through to finish(). Otherwise the result is handled and
                // the switch breaks; when parsing yields null, it breaks without finishing.
                if (resultCode != RESULT_CANCELED) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanResult != null) {

                        String retornoLeitura = scanResult.getContents();
                        Log.d("retornoLeitura", retornoLeitura);

                        registraLacre(maloteParam, retornoLeitura);
                    }
                    break;
                }
                finish();
        }
    }

    public void registraLacre(Malote malote, String numLacre) {

        malote.setNumLacre(numLacre);

        // A result of one or more counts as success. The activity finishes whichever toast is
        // shown.
        if (MaloteModel.atualizarByNumMaloteDtLeitura(this, malote) >= 1)
            Toast.makeText(this, "Leitura feita com sucesso", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "Lacre não inserido, tente novamente", Toast.LENGTH_SHORT).show();

        finish();
    }

}
