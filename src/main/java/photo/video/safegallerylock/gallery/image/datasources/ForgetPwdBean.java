/*
 * Serializable holder for a password-recovery question, its answer and an integer tag; every field
 * stays null or zero until its setter runs.
 */
package photo.video.safegallerylock.gallery.image.datasources;

import java.io.Serializable;

public class ForgetPwdBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String question, answer;
    int FORGETTAG;

    public String getAnswer() {
        return answer;
    }

    public int getFORGETTAG() {
        return FORGETTAG;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setFORGETTAG(int FORGETTAG) {
        this.FORGETTAG = FORGETTAG;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
