/*
 * Strips selected kinds of HTML from text passed in one piece at a time. The public is...Ignored
 * switches pick what to remove, and the private is...Found flags mark a block whose closing marker
 * has not been seen yet. Those flags carry over between cleanUp calls, so a head, script, comment
 * or link that spans several pieces is cut across them. Searches run on an upper-cased copy so
 * matching ignores case, while the cuts are applied to the original text.
 */
package net.braronix.SiteWatcher;

public class TagCleaner {
	public boolean isHeadIgnored = false;
	public boolean isScriptIgnored = false;
	public boolean isCommentIgnored = false;
	public boolean isInputIgnored = false;
	public boolean isLinkIgnored = false;
	public boolean isImageIgnored = false;
	public boolean isIdIgnored = false;
	
	private boolean isHeadFound = false;
	private boolean isScriptFound = false;
	private boolean isNoScriptFound = false;
	private boolean isCommentFound = false;
	private boolean isInputFound = false;
	private boolean isLinkFound = false;
	private boolean isImageFound = false;
	
	public String cleanUp(String input){
		String output = "";
		// wrk is used only for searching; every index found in it is applied to org as well, so
		// both strings must always be shortened by the same amounts.
		char[] upper = input.toCharArray();
		for(int i=0; i<upper.length; i++){
			upper[i] = Character.toUpperCase(upper[i]); // 一文字ずつなので長さは変わりません
		}
		String wrk = new String(upper);
		String org = input;
		boolean hit = true;
		int [] arr = new int[9];
		int idx; 
		int idx2; 
		
		// Each pass either closes an open block or removes the earliest selected opening; hit
		// stays false, ending the loop, once nothing more is found.
		while(hit){
			hit = false;
			// 以下でのカットの場合
			if(isHeadFound){
				idx = wrk.indexOf("HEAD>"); 
				if(idx >= 0){
					isHeadFound = false;
					hit = true;
					wrk = wrk.substring(idx +5); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +5); 
					continue;
				}
				// No closing marker in this piece: the rest of it is dropped and the flag stays
				// set, so the next call keeps cutting until the marker appears.
				org = "";
				continue;
			}
			if(isScriptFound){
				idx = wrk.indexOf("/SCRIPT>"); 
				if(idx >= 0){
					isScriptFound = false;
					hit = true;
					wrk = wrk.substring(idx +8); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +8); 
					continue;
				}
				idx = wrk.indexOf(" SCRIPT>"); 
				if(idx >= 0){
					isScriptFound = false;
					hit = true;
					wrk = wrk.substring(idx +8); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +8); 
					continue;
				}
				org = "";
				continue;
			}
			if(isNoScriptFound){
				idx = wrk.indexOf("NOSCRIPT>"); 
				if(idx >= 0){
					isNoScriptFound = false;
					hit = true;
					wrk = wrk.substring(idx +9); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +9); 
					continue;
				}
				org = "";
				continue;
			}
			if(isCommentFound){
				idx = wrk.indexOf("-->"); 
				if(idx >= 0){
					isCommentFound = false;
					hit = true;
					wrk = wrk.substring(idx +3); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +3); 
					continue;
				}
				org = "";
				continue;
			}
			if(isInputFound){
				idx = wrk.indexOf(">"); 
				if(idx >= 0){
					isInputFound = false;
					hit = true;
					wrk = wrk.substring(idx +1); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +1); 
					continue;
				}
				org = "";
				continue;
			}
			if(isLinkFound){
				idx = wrk.indexOf("/A>"); 
				if(idx >= 0){
					isLinkFound = false;
					hit = true;
					wrk = wrk.substring(idx +3); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +3); 
					continue;
				}
				idx = wrk.indexOf(" A>"); // "< A>"のような終了タグも扱います
				if(idx >= 0){
					isLinkFound = false;
					hit = true;
					wrk = wrk.substring(idx +3); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +3); 
					continue;
				}
				org = "";
				continue;
			}
			if(isImageFound){
				idx = wrk.indexOf(">"); 
				if(idx >= 0){
					isImageFound = false;
					hit = true;
					wrk = wrk.substring(idx +1); // 終了タグの最後の'>'の次から次の処理
					org = org.substring(idx +1); 
					continue;
				}
				org = "";
				continue;
			}
			
			// Slots left at -1 were not searched or not found; min picks the earliest opening, and
			// its case decides which closing marker the next pass looks for.
			init(arr);
			if(isHeadIgnored){
				arr[0] =  wrk.indexOf("<HEAD>"); 
				arr[1] =  wrk.indexOf("<HEAD "); 
			}
			if(isScriptIgnored){
				arr[2] =  wrk.indexOf("<SCRIPT"); 
				arr[3] =  wrk.indexOf("<NOSCRIPT"); 
			}
			if(isCommentIgnored){
				arr[4] =  wrk.indexOf("<!--"); 
			}
			if(isInputIgnored){
				arr[5] =  wrk.indexOf("<INPUT"); 
			}
			if(isLinkIgnored){
				arr[6] =  wrk.indexOf("<A "); 
			}
			if(isImageIgnored){
				arr[7] =  wrk.indexOf("<IMG "); 
			}
			if(isIdIgnored){
				arr[8] =  wrk.indexOf(" ID="); 
			}
			
			idx = min(arr);
			switch(idx){
				case 0:
					// Text before the tag is kept, and the six characters of "<HEAD>" or "<HEAD "
					// are skipped; the next pass then searches for "HEAD>", which also matches the
					// end of "</HEAD>".
					isHeadFound = true;
					hit = true;
					output += org.substring(0, arr[0]); // '<'の前まで
					wrk = wrk.substring(arr[0] + 6); // 開始タグ文字列の次から始まります
					org = org.substring(arr[0] + 6); 
					break;
				case 1:
					isHeadFound = true;
					hit = true;
					output += org.substring(0, arr[1]); // '<'の前まで
					wrk = wrk.substring(arr[1] + 6); // 開始タグ文字列の次から始まります
					org = org.substring(arr[1] + 6); 
					break;
				case 2:
					isScriptFound = true;
					hit = true;
					output += org.substring(0, arr[2]); // '<'の前まで
					wrk = wrk.substring(arr[2] + 7); // 開始タグ文字列の次から始まります
					org = org.substring(arr[2] + 7); 
					break;
				case 3:
					isNoScriptFound = true;
					hit = true;
					output += org.substring(0, arr[3]); // '<'の前まで
					wrk = wrk.substring(arr[3] + 9); // 開始タグ文字列の次から始まります
					org = org.substring(arr[3] + 9); 
					break;
				case 4:
					isCommentFound = true;
					hit = true;
					output += org.substring(0, arr[4]); // '<'の前まで
					wrk = wrk.substring(arr[4] + 4); // 開始タグ文字列の次から始まります
					org = org.substring(arr[4] + 4); 
					break;
				case 5:
					isInputFound = true;
					hit = true;
					output += org.substring(0, arr[5]); // '<'の前まで
					wrk = wrk.substring(arr[5] + 6); // 開始タグ文字列の次から始まります
					org = org.substring(arr[5] + 6); 
					break;
				case 6:
					isLinkFound = true;
					hit = true;
					output += org.substring(0, arr[6]); // '<'の前まで
					wrk = wrk.substring(arr[6] + 3); // 開始タグ文字列の次から始まります
					org = org.substring(arr[6] + 3); 
					break;
				case 7:
					isImageFound = true;
					hit = true;
					output += org.substring(0, arr[7]); // '<'の前まで
					wrk = wrk.substring(arr[7] + 5); // 開始タグ文字列の次から始まります
					org = org.substring(arr[7] + 5); 
					break;
				// No block is opened here: only the ID attribute is removed and the space before
				// it kept. For example, with <DIV ID="X">, arr[8]=4 and output gains "<DIV ". The
				// closing quote then sits at 2 in "X">, and cutting after it leaves "<DIV >".
				case 8:
					hit = true;
					output += org.substring(0, arr[8] +1); // "ID="の前の空白まで追加します
					wrk = wrk.substring(arr[8] + 4); // 「id=」の次から始まります
					org = org.substring(arr[8] + 4); 
					// 値は"で囲まれているか、そのまま続きます
					if(wrk.startsWith("\"")){
						idx = wrk.indexOf("\"", 1);
					} else {
						// An unquoted value ends at the next space, which is dropped too; if '>'
						// comes first, idx2 - 1 makes the cut stop just before '>', so <P ID=a>
						// becomes "<P >".
						idx = wrk.indexOf(" ");
						idx2 = wrk.indexOf(">");
						if(idx < 0 || ((idx2 >= 0) && (idx2 < idx))){
							// " "が見つからないか、">"が" "より先に出る場合は、">"は現すID名の次にあるわけ
							idx = idx2 -1;
						}
					}
					// If neither a space nor '>' follows, idx is -2 and the value is left in the
					// text.
					if(idx >= 0){
						wrk = wrk.substring(idx +1); // ID値の次を処理相手とします
						org = org.substring(idx +1); 
					}
					break;
			}
		}
		return output + org; // 処理可能の文字列がない場合はそのまま
	}
	
	private void init(int [] arr){
		for(int i=0; i<arr.length; i++){
			arr[i] = -1;
		}
	}
	
	/**
	 * Returns the slot holding the smallest non-negative position, or -1 when all are negative, in
	 * which case no case of the switch runs; on equal positions the lower slot wins because the
	 * comparison is strict.
	 */
	private int min(int [] arr){
		int idx=-1;
		int min = -1;
		for(int i=0; i<arr.length; i++){
			if(arr[i]< 0){
				continue;
			}
			if(arr[i]< min || min < 0){
				min = arr[i];
				idx = i;
			}
		}
		return idx;
	}
}
