/*
 * Lists Ponto entries as rows showing bank, agency, address, a time string and a count of related
 * malotes. Each row is shaded by whether getDtChegada holds a value. For each row, getView asks
 * MaloteModel for the point's malotes of type "E" and shows how many came back, so that query runs
 * again every time a row is bound. The Context given to the constructor is kept for that query as
 * well as for the inflater.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;

import java.util.List;

public class ListaMovimentacaoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Ponto> pontos;
    private ViewHolder holder;
    private Context context;

    public ListaMovimentacaoAdapter (Context contexto, List<Ponto> objetos)
    {
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pontos = objetos;
        context = contexto;
    }

    public int getCount() {
        return pontos.size();
    }

    public Object getItem(int position) {
        return pontos.get(position);
    }

    public long getItemId(int position) {
        // Row ids are the point's idMovimentacao.
        return pontos.get(position).getIdMovimentacao();
    }

    static class ViewHolder {
        private TextView strBanco;
        private TextView strAgencia;
        private TextView strEndereco;
        private TextView strQtdeEntrega;
        private TextView strHorario;
        private LinearLayout linearMain;
    }

    @Override
    public View getView(int posicao, View view, ViewGroup pai) {
        if(view == null)
        {
            view = inflater.inflate(R.layout.lista_movimentacao_adapter, null);

            holder = new ViewHolder();

            holder.strBanco = (TextView) view.findViewById(R.id.strBanco);
            holder.strAgencia = (TextView) view.findViewById(R.id.strAgencia);
            holder.strEndereco = (TextView) view.findViewById(R.id.strEndereco);
            holder.strQtdeEntrega = (TextView) view.findViewById(R.id.strQtdeEntrega);
            holder.linearMain = (LinearLayout) view.findViewById(R.id.linearMain);
            holder.strHorario = (TextView) view.findViewById(R.id.strHorario);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.strBanco.setText(pontos.get(posicao).getNumBanco() + " - " + pontos.get(posicao).getNomeBanco());
        holder.strAgencia.setText(pontos.get(posicao).getNumAgencia() + " - " + pontos.get(posicao).getNomeAgencia());
        holder.strEndereco.setText(pontos.get(posicao).getEnderecoAgencia());
        holder.strHorario.setText(pontos.get(posicao).getHorario());

        // Only the size of this result reaches the screen; the list itself is dropped after the
        // count.
        List<Malote> malotesTotal = MaloteModel.getMalotesPontoTipo(context,pontos.get(posicao),"E");

        holder.strQtdeEntrega.setText(String.valueOf(malotesTotal.size()));

        // An empty string selects the first color and any other value selects the second. A null
        // from getDtChegada would throw here. Both branches set a color because recycled rows keep
        // the previous item's background.
        if(pontos.get(posicao).getDtChegada().equals(""))
            holder.linearMain.setBackgroundColor(0xFFFAFAFA);
        else
            holder.linearMain.setBackgroundColor(0xFFE0E0E0);

        return view;
    }
}
