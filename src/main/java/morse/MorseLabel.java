/*
 * Splits a label of the form "title [detail|label]" into its parts and formats it for display with
 * displayText.
 */
package morse;

public final class MorseLabel {
    public String detail;
    public boolean hasBracket = false;
    public String label;
    public String title;

    public MorseLabel(String raw) {
        // 'ẞ' is the form MorseTable has a code for.
        String text = raw.replace('ß', 'ẞ');
        // Example: "R [roger|RRR]" gives title "R", detail "roger" and label "RRR"; any text after
        // ']' is ignored.
        if (text.contains("[") && text.contains("]")) {
            this.hasBracket = true;
            this.title = text.substring(0, text.indexOf('[')).trim();
            String inner = text.substring(text.indexOf('[') + 1, text.indexOf(']'));
            if (inner.indexOf('|') != -1) {
                this.detail = inner.substring(0, inner.indexOf('|'));
                this.label = inner.substring(inner.indexOf('|') + 1);
            } else {
                this.detail = inner;
                this.label = this.title;
                // With no '|', an input like "K [K]" only repeats the title, so no bracket line is
                // shown.
                if (this.label.equals(this.detail)) {
                    this.hasBracket = false;
                }
            }
        } else {
            this.title = text;
            this.detail = text;
            this.label = text;
        }
    }

    public final String displayText() {
        if (this.hasBracket) {
            return String.format("%s\n[%s]", this.title, this.detail);
        }
        return this.title;
    }
}
