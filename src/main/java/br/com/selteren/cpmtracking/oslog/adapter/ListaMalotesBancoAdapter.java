/*
 * Shows MaloteDevolucao items as a list of check boxes, each labelled with the malote number and
 * checked from the item's own isChecked flag. Each row's check box carries, as its tag, the item
 * the row currently shows. A click writes the new state back into that item and reports the malote
 * number and state to the hosting ListaMalotesBanco screen. The stored flag keeps checks right
 * when rows are recycled.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import br.com.selteren.cpmtracking.oslog.ListaMalotesBanco;
import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.MaloteDevolucao;

import java.util.ArrayList;
import java.util.List;

public class ListaMalotesBancoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MaloteDevolucao> malotes;
    private List<MaloteDevolucao> malotesChecked = new ArrayList<MaloteDevolucao>();
    private ViewHolder holder;
    private Context context;

    public ListaMalotesBancoAdapter(Context contexto, List<MaloteDevolucao> objetos) {
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.malotes = objetos;
        context = contexto;
    }

    @Override
    public int getCount() {
        return malotes.size();
    }

    @Override
    public Object getItem(int position) {
        return malotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return malotes.get(position).get_id();
    }

    static class ViewHolder {
        private CheckBox checkMalote;
    }


    @Override
    public View getView(int posicao, View view, ViewGroup pai) {
        if(view == null) {

            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.lista_malotes_banco_adapter, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.checkMalote = (CheckBox) view.findViewById(R.id.checkMalote);

            // The listener is created once per inflated row and reads the item from the check box
            // tag at click time, so it follows whichever item the row shows now. The context given
            // to the constructor must be a ListaMalotesBanco, or the cast in this handler fails on
            // the first click.
            viewHolder.checkMalote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaloteDevolucao element = (MaloteDevolucao) viewHolder.checkMalote.getTag();
                    element.setIsChecked(viewHolder.checkMalote.isChecked());

                    ((ListaMalotesBanco)context).checkMalote(element.getNumMalote(),viewHolder.checkMalote.isChecked());
                    Log.d("checkMalote", "clicou: " + element.getNumMalote() + "isChecked: " + viewHolder.checkMalote.isChecked());
                }
            });

            view.setTag(viewHolder);
            viewHolder.checkMalote.setTag(malotes.get(posicao));

        } else {
            ((ViewHolder) view.getTag()).checkMalote.setTag(malotes.get(posicao));
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.checkMalote.setText(malotes.get(posicao).getNumMalote());
        // Because the row listens for clicks rather than check changes, this setChecked call does
        // not fire the callback.
        holder.checkMalote.setChecked(malotes.get(posicao).getIsChecked());

        return view;
    }


}
