/*
 * Result of verificaSeHaMovimentos: the matched pattern and the row i, column j where it starts.
 */
package br.com.pelrivio.squarediamond;

public class RetornoMovimentoValido {
	
	public RetornoMovimentoValido(int[][] movimento, int i, int j)
	{
		this.movimento = movimento;
		this.i = i;
		this.j = j;
	}

	public int i;
	public int j;
	public int[][] movimento;
}
