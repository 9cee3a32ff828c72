/*
 * Adapts a list of Banco objects to a list view, with one row per bank showing its number and name
 * joined by " - ". The constructor stores the caller's list by reference rather than copying it.
 * Row views are inflated only when no recycled view is offered, and a ViewHolder kept in the
 * view's tag saves the text view lookup on reuse.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Banco;

import java.util.List;

public class ListaBancoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Banco> bancos;
    private ViewHolder holder;

    public ListaBancoAdapter (Context contexto, List<Banco> objetos)
    {
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bancos = objetos;
    }

    public int getCount() {
        return bancos.size();
    }

    public Object getItem(int position) {
        return bancos.get(position);
    }

    public long getItemId(int position) {
        // The row id comes from the bank's idBanco rather than from the row position.
        return bancos.get(position).getIdBanco();
    }

    static class ViewHolder {
        private TextView nomeBanco;
    }

    @Override
    public View getView(int posicao, View view, ViewGroup pai) {
        if(view == null)
        {
            view = inflater.inflate(R.layout.lista_banco_adapter, null);

            holder = new ViewHolder();

            holder.nomeBanco = (TextView) view.findViewById(R.id.strNomeBanco);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.nomeBanco.setText(bancos.get(posicao).getNumBanco() + " - " + bancos.get(posicao).getNomeBanco());

        return view;
    }
}
