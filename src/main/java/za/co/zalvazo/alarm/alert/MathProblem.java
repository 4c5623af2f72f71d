/*
 * Makes a random arithmetic expression for the alarm alert and works out its value with the usual
 * precedence. The constructor fills the numbers and the operators between them; toString prints
 * them in order and getAnswer evaluates them.
 */
package za.co.zalvazo.alarm.alert;

import java.util.Random;

/**
 * A sum of random whole numbers from 1 to 12 joined by random +, - and * operators.
 */
public class MathProblem {

    private static final Random random = new Random();
    private final int[] numbers;
    private final char[] operators;

    /**
     * terms must be at least 1; with 0 the operators array gets length -1 and construction throws.
     */
    public MathProblem(int terms) {
        numbers = new int[terms];
        operators = new char[terms - 1];
        for (int i = 0; i < terms; i++) {
            numbers[i] = 1 + random.nextInt(12);
        }
        for (int i = 0; i < operators.length; i++) {
            operators[i] = "+-*".charAt(random.nextInt(3));
        }
    }

    /** The value with * before + and -. */
    public float getAnswer() {
        float sum = 0;
        float term = numbers[0];
        // term gathers a run of products and is added to sum at each + or -. For "4 + 7 * 2 - 3":
        // term 4; + gives sum 4, term 7; * gives term 14; - gives sum 18, term -3; the result is
        // 15.
        for (int i = 0; i < operators.length; i++) {
            if (operators[i] == '*') {
                term *= numbers[i + 1];
            } else {
                sum += term;
                term = operators[i] == '-' ? -numbers[i + 1] : numbers[i + 1];
            }
        }
        return sum + term;
    }

    /** The expression, e.g. "4 + 7 * 2". */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder().append(numbers[0]);
        for (int i = 0; i < operators.length; i++) {
            s.append(' ').append(operators[i]).append(' ').append(numbers[i + 1]);
        }
        return s.toString();
    }
}
