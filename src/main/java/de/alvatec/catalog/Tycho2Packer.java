/*
 * Standalone tool that copies a pipe-separated catalog file line by line, keeping only fields 1 to
 * 4, 18 and 20, joined again with '|'. Each kept line is written to the output file and echoed to
 * standard output.
 */
package de.alvatec.catalog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class Tycho2Packer {

	public static void main(String[] args) {
		Tycho2Packer tp = new Tycho2Packer();
		try {
			// Input and output paths are fixed here.
			tp.pack("s:/astro/Tycho2/tycho2.dat", "s:/astro/Tycho2/tycho2pack.dat");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	private void pack(String in, String out) throws IOException {
		FileReader fileReader = new FileReader(in);
		BufferedReader br = new BufferedReader(fileReader);

		FileWriter fw = new FileWriter(out);
		BufferedWriter bw = new BufferedWriter(fw);
				
		
		String line = null;
		
		do {
			line = br.readLine();
			if (line != null) {
				// Lines for which packLine returns null are skipped.
				String s = packLine(line);
				if(s!=null) {
					bw.write(s +"\n");
				System.out.println(s);
				}
			}
		} while (line != null);
		br.close();
		fileReader.close();

		
		bw.close();
		fw.close();

		
	}


	private String packLine(String line) {
		String out = null;
		
		// StringTokenizer skips empty fields, so positions count only non-empty fields and 18 and
		// 20 shift when blank fields come before them.
		StringTokenizer st = new StringTokenizer(line, "|");
		int pos = 1;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if(pos==1) {
				out = s;
			}
			else if(pos ==2) {
				out = out + "|" +s;
			}
			else if(pos ==3) {
				out = out + "|" +s;
			}
			else if(pos ==4) {
				out = out + "|" +s;
			}
			else if(pos ==18) {
				out = out + "|" +s;
			}
			else if(pos ==20) {
				out= out + "|" +s;
			}
			pos++;
	
			
		}
		// An empty line gives null; a line with fewer fields gives only the fields present.
		return out;
	}
}
