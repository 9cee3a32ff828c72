/*
 * Binds a list of Malote objects to list rows that show the malote number, the lacre number and an
 * occurrence marker. getView inflates a row only when the list view offers no recycled one. It
 * then caches the row's three text views in a ViewHolder stored as the view's tag, and refills
 * them from the item at the given position.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Malote;

import java.util.List;

public class ListaMalotesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Malote> malotes;
    private ViewHolder holder;

    public ListaMalotesAdapter (Context contexto, List<Malote> objetos)
    {
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.malotes = objetos;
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
        // The malote's _id serves as the row id.
        return malotes.get(position).get_id();
    }

    static class ViewHolder {
        private TextView textNumMalote;
        private TextView textOcorrencia;
        private TextView textNumLacre;
    }


    @Override
    public View getView(int posicao, View view, ViewGroup pai) {
        if(view == null)
        {
            view = inflater.inflate(R.layout.lista_malotes_adapter, null);

            holder = new ViewHolder();

            holder.textNumMalote = (TextView) view.findViewById(R.id.textNumMalote);
            holder.textOcorrencia = (TextView) view.findViewById(R.id.textOcorrencia);
            holder.textNumLacre = (TextView) view.findViewById(R.id.textNumLacre);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        Malote malote = malotes.get(posicao);

        holder.textNumMalote.setText(malotes.get(posicao).getNumMalote());
        holder.textNumLacre.setText(malotes.get(posicao).getNumLacre());

        // Both branches set visibility because a recycled row keeps whatever state the previous
        // item left. INVISIBLE keeps the marker's layout space. For example, codOcorrencia 3 shows
        // the marker, while 0 or a negative value hides it.
        if(malote.getCodOcorrencia() > 0)
            holder.textOcorrencia.setVisibility(View.VISIBLE);
        else
            holder.textOcorrencia.setVisibility(View.INVISIBLE);

        return view;
    }
}
