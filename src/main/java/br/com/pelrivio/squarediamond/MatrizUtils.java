package br.com.pelrivio.squarediamond;

import android.graphics.Point;

import java.util.HashSet;

/**
 * Board logic for a 9-row by 7-column grid, where a negative valor marks a piece for removal.
 */
public class MatrizUtils {
	
	
	/**
	 * Move patterns laid over the board. Every -1 and -2 cell must hold an unlocked piece, all of
	 * one colour. A 2 cell must hold an unlocked piece of any colour, and 0 cells are ignored.
	 */
	static int[][][] movimentoValido = {
	
		//Três na Horizontal	
		{
		{ -1, 0, }, 
		{ -1, 0, }, 
		{ 2, -2, }
		},
		
		//Três na Horizontal	
		{
		{ 0, -1, }, 
		{ 0, -1, }, 
		{ -2, 2, }
		},
		
		//Três na Horizontal	
		{
		{ 2, -2, }, 
		{ -1, 0, }, 
		{ -1, 0, }
		},
		
		//Três na Horizontal	
		{
		{ -2, 2, }, 
		{ 0, -1, }, 
		{ 0, -1, }
		},
		
		//Três na Horizontal	
		{
		{ -1, 0, }, 
		{ 2, -2, }, 
		{ -1, 0, }
		},
		
		//Três na Horizontal	
		{
		{ 0, -1, }, 
		{ -2, 2, }, 
		{ 0, -1, }
		},
		
		//Três na Horizontal com partes da mesma cor separadas por uma
		{
		{ -1, -1, 2, }, 
		{ 0, 0, -2, }
		},
		
		{
		{ 0, 0, -2, }, 
		{ -1, -1, 2, }
		},
		
		{
		{ 2, -1, -1, }, 
		{ -2, 0, 0, }
		},
		
		{
		{ -2, 0, 0, }, 
		{ 2, -1, -1, }
		},
		
		{
		{ -1, 2, -1, }, 
		{ 0, -2, 0, }
		},
		
		{
		{ 0, -2, 0, }, 
		{ -1, 2, -1, }
		},
		
		//Três na Vertical	
		{
		{ -1, }, 
		{ -1, }, 
		{ 2, }, 
		{ -2, }
		},
		
		//Três na Vertical	
		{
		{ -2, }, 
		{ 2, }, 
		{ -1, }, 
		{ -1, }
		},
		
		//Três na Vertical COm partes da mesma cor separadas por uma única
		{
		{ -1, -1, 2, -2, }
		},
		
		{
		{ -2, 2, -1, -1, },
		}
	};
	
	public static RetornoMovimentoValido verificaSeHaMovimentos(Peca[][] matrizPeca, int[][] mVidros){
		
		for(int tipoMov = 0; tipoMov < movimentoValido.length; tipoMov++)
		{
			int[][] movimento = movimentoValido[tipoMov];
			
			// 10 and 8 are one past the 9x7 grid. For example, a 3-row pattern puts i in 0..6 and
			// reaches row 8.
			for(int i = 0; i < 10 - movimento.length; i++)
			{
				for(int j = 0; j < 8 - movimento[0].length; j++)
				{
					// Anything other than a single colour means no move here; adding both 1 and 2
					// forces a size of 2 to reject the placement.
					HashSet<Integer> hashSet = new HashSet<Integer>();
					
					for(int fi = 0; fi < movimento.length; fi++)
					{
						for(int fj = 0; fj < movimento[0].length; fj++)
						{
							
							if(movimento[fi][fj] != -1 && movimento[fi][fj] != -2) 
							{
								if(movimento[fi][fj] == 2 && (matrizPeca[i + fi][j + fj] == null || mVidros[i+fi][j+fj] == Peca.FLAG_CADEADO)) 
								{
									hashSet.add(2);
									hashSet.add(1);
									break;
								}
							}
							else
							{
								if(matrizPeca[i + fi][j + fj] != null && mVidros[i+fi][j+fj] != Peca.FLAG_CADEADO)
								{
									// A piece with valor 99 never completes a pattern.
									if(matrizPeca[i + fi][j + fj].valor != 99) 
									{
										hashSet.add(matrizPeca[i + fi][j + fj].valor);
									}
									else
									{
										hashSet.add(2);
										hashSet.add(1);
									}
								}
								else
								{
									if(movimento[fi][fj] != 0)
									{
										hashSet.add(2);
										hashSet.add(1);
										break;
									}							
								}
							}
						}
					}
					
					if(hashSet.size() == 1)
					{
						// The first match is returned in table order, scanning top to bottom and
						// left to right; null means no move is left.
						return new RetornoMovimentoValido(movimento, i, j);
					}
				}
			}
		}
		
		return null;
	}

	
	// rasga a lateral da matriz com a peça especial
	public static void marcouPecaEspecialLinha(Peca[][] matrizPeca, int i)
	{
		PnlImplementacaoTela.getInstance(null).exibirRaio(i, -1);
		
		for(int j = 0; j < 7; j++)
		{
			if(matrizPeca[i][j] != null && matrizPeca[i][j].estrela == false)
			{
				 // Taking abs and then negating keeps an already-marked piece negative instead of
				 // flipping it back.
				 matrizPeca[i][j].valor = Math.abs(matrizPeca[i][j].valor) * -1;
				 
				 if(matrizPeca[i][j].especial == Peca.ESPECIAL_HORIZONTAL)
				 {
					 matrizPeca[i][j].especial = 0;
					 marcouPecaEspecialColuna(matrizPeca, j);
				 }
				 
				 if(matrizPeca[i][j].especial == Peca.ESPECIAL_TODAS_COR)
				 {
					 matrizPeca[i][j].especial = 0;
					 // valor is already negative here; marcouPecaEspecialTodasCor compares against
					 // its absolute value.
					 marcouPecaEspecialTodasCor(matrizPeca, matrizPeca[i][j].valor);
				 }
			}
		}
	}
	
	
	public static void marcouPecaEspecialColuna(Peca[][] matrizPeca, int j)
	{		
		PnlImplementacaoTela.getInstance(null).exibirRaio(-1, j);
		
		for(int i = 0; i < 9; i++)
		{
			if(matrizPeca[i][j] != null && matrizPeca[i][j].estrela == false)
			{
				 matrizPeca[i][j].valor = Math.abs(matrizPeca[i][j].valor) * -1;
				 
				 if(matrizPeca[i][j].especial == Peca.ESPECIAL_HORIZONTAL)
				 {
					 matrizPeca[i][j].especial = 0;
					 marcouPecaEspecialLinha(matrizPeca, i);
				 }
				 
				 if(matrizPeca[i][j].especial == Peca.ESPECIAL_TODAS_COR)
				 {
					 matrizPeca[i][j].especial = 0;
					 marcouPecaEspecialTodasCor(matrizPeca, matrizPeca[i][j].valor);
				 }
			}
		}
	}
	
	
	public static void marcouPecaEspecialTodasCor(Peca[][] matrizPeca, int cor)
	{		
		for(int i = 0; i < 9; i++)
		{
			for(int j = 0; j < 7; j++)
			{
				// Only unmarked pieces match, since marked ones are negative, so each piece is
				// handled once.
				if(matrizPeca[i][j] != null && matrizPeca[i][j].valor == Math.abs(cor) && matrizPeca[i][j].estrela == false)
				{
					 matrizPeca[i][j].valor = Math.abs(matrizPeca[i][j].valor) * -1;
					 
					 PnlImplementacaoTela.getInstance(null).exibirRaio(i, j);
					 
					 if(matrizPeca[i][j].especial == Peca.ESPECIAL_HORIZONTAL)
					 {
						 matrizPeca[i][j].especial = 0;
						 marcouPecaEspecialColuna(matrizPeca, j);
					 }
					 
					 if(matrizPeca[i][j].especial == Peca.ESPECIAL_TODAS_COR)
					 {
						 matrizPeca[i][j].especial = 0;
						 marcouPecaEspecialTodasCor(matrizPeca, matrizPeca[i][j].valor);
					 }
				}
			}
		}
	}
	
	// Verifica sequências de peças na horizontal da linha = i, a partir da coluna j para trás
	public static Point verificaSequenciaLinha(Peca[][] matrizPeca, int quantidadeEmSequencia, int i, int j, Point pecaEspecial4, Point pecaEspecial5)
	{
		// The run is cells j-1 down to j-quantidadeEmSequencia in row i. An index out of range or
		// an empty cell is caught and printed, and earlier marks stay in place. Returns the cell
		// of a triggered type-2 special, or null.
		Point pecaEspecial = null;
		
		try 
		{
			// nunca troca a i
			for(int k = 0; k < quantidadeEmSequencia; k++)
			{
				// Se houver uma peça especial na fila, marque a mesma para ativar par exibir a animação correspondente a sua ação
				// nota-se que uma peça especial também atua como peça regular.
				if(matrizPeca[i][j - (k + 1)].especial > 0)
				{
					 // Se a peça for da lateral, marque a linha inteira
					 if(matrizPeca[i][j - (k + 1)].especial == Peca.ESPECIAL_HORIZONTAL)
					 {
						 pecaEspecial = new Point(i, j - (k + 1));
						 
						 // zera, para não dar risco de estourar o stack
						 matrizPeca[i][j - (k + 1)].especial = 0;
						 
						 MatrizUtils.marcouPecaEspecialLinha(matrizPeca, i);
					 }
					 else
					 {
						 // se a peça for a de todas da mesma cor, marque todas as peças dessa cor.
						 if(matrizPeca[i][j - (k + 1)].especial == Peca.ESPECIAL_TODAS_COR)
						 {
							 int cor = matrizPeca[i][j - (k + 1)].valor;
							 
							 // zera, para não dar risco de estourar o stack
							 matrizPeca[i][j - (k + 1)].especial = 0;
							 
							 MatrizUtils.marcouPecaEspecialTodasCor(matrizPeca, cor);
						 }
					 }
				}
			}
			
			// Marca as peças para serem removidas
			for(int k = 0; k < quantidadeEmSequencia; k++)
			{
				 // In a run of 4 or 5, one cell becomes a new special instead of being removed.
				 // That cell is the one equal to pecaEspecial4 or pecaEspecial5; otherwise it is
				 // k=0 for a run of 4, or the middle k=2 for a run of 5. For example, a run of 5
				 // ending at j=6 keeps column 3. In longer runs a matching cell is left as it is.
				 if(((quantidadeEmSequencia > 3 && (new Point(i, (j - (k + 1))).equals(pecaEspecial4) || new Point(i, (j - (k + 1))).equals(pecaEspecial5))) 
						 || (quantidadeEmSequencia == 4 && pecaEspecial4 == null && k == 0) 
						 || (quantidadeEmSequencia == 5 && pecaEspecial4 == null && k == 2)))
				 {
					 if(quantidadeEmSequencia == 4)
					 {
						 matrizPeca[i][j - (k + 1)].setEspecial(Peca.ESPECIAL_HORIZONTAL);
					 }
					 
					 if(quantidadeEmSequencia == 5)
					 {
						 matrizPeca[i][j - (k + 1)].setEspecial(Peca.ESPECIAL_TODAS_COR);
					 }
				 }
				 else
				 {					
					 matrizPeca[i][j - (k + 1)].valor = Math.abs(matrizPeca[i][j - (k + 1)].valor) * -1;
				 }
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println("");
		}
		return pecaEspecial;
	}
	
	// Verifica sequências de peças na vertical da coluna = j, a partir da linha i para baixo
	public static Point verificaSequenciaColuna(Peca[][] matrizPeca, int quantidadeEmSequencia, int i, int j, Point pecaEspecial4, Point pecaEspecial5)
	{
		// Same rules as verificaSequenciaLinha, applied to rows i-1 down to
		// i-quantidadeEmSequencia in column j.
		Point pecaEspecial = null;
		
		try 
		{
			// Se houver uma peça especial na fila, marque a mesma para ativar par exibir a animação correspondente a sua ação
			// nota-se que uma peça especial também atua como peça regular.
			for(int k = 0; k < quantidadeEmSequencia; k++)
			{
				if(matrizPeca[i - (k + 1)][j].especial > 0)
				{
					 // Se a peça for horizontal, marque a coluna inteira
					 if(matrizPeca[i - (k + 1)][j].especial == Peca.ESPECIAL_HORIZONTAL)
					 {
						 pecaEspecial = new Point(i - (k + 1), j);
						 
						 // zera, para não dar risco de estourar o stack
						 matrizPeca[i - (k + 1)][j].especial = 0;
						 
						 // Here a type-2 special clears its column, while in the row version it
						 // clears the row.
						 MatrizUtils.marcouPecaEspecialColuna(matrizPeca, j);
					 }
					 else
					 {
						 // se a peça for a de todas da mesma cor, marque todas as peças dessa cor.
						 if(matrizPeca[i - (k + 1)][j].especial == Peca.ESPECIAL_TODAS_COR)
						 {
							 int cor = matrizPeca[i - (k + 1)][j].valor;
							 
							 // zera, para não dar risco de estourar o stack
							 matrizPeca[i - (k + 1)][j].especial = 0;
							 
							 MatrizUtils.marcouPecaEspecialTodasCor(matrizPeca, cor);
						 }
					 }
				}
			}
			
			for(int k = 0; k < quantidadeEmSequencia; k++)
			{
				 // Marca as peças para serem removidas
				 if(((quantidadeEmSequencia > 3 && (new Point((i - (k + 1)), j).equals(pecaEspecial4) || new Point((i - (k + 1)), j).equals(pecaEspecial5))) 
						 || (quantidadeEmSequencia == 4 && pecaEspecial4 == null && k == 0)
						 || (quantidadeEmSequencia == 5 && pecaEspecial4 == null && k == 2)))
				 {
					 if(quantidadeEmSequencia == 4)
					 {
						 matrizPeca[i - (k + 1)][j].setEspecial(Peca.ESPECIAL_HORIZONTAL);
					 }
					 
					 if(quantidadeEmSequencia == 5)
					 {
						 matrizPeca[i - (k + 1)][j].setEspecial(Peca.ESPECIAL_TODAS_COR);
					 }
				 }
				 else
				 {
					 matrizPeca[i - (k + 1)][j].valor = Math.abs(matrizPeca[i - (k + 1)][j].valor) * -1;
				 }
			}
		} 
		catch (Exception e) 
		{
			System.out.println("");
			e.printStackTrace();
		}
		
		return pecaEspecial;
	}
}
