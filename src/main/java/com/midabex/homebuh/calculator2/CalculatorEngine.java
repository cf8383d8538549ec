package com.midabex.homebuh.calculator2;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Builds the expression from the keys, evaluates it and shows it on the display. The expression is
 * kept in value with '.' as the decimal separator and '-' as minus, so a result can be read back as
 * a plain number.
 */
public class CalculatorEngine {
  private static final String BINARY_OPERATORS = "+-×÷^";
  // Results are rounded to 10 decimals, which drops binary noise such as 0.1 + 0.2 = 0.30000000000000004.
  private static final int RESULT_SCALE = 10;

  private final Context context;
  final CalculatorKeypad keypad;
  private final CalculatorDisplay display;
  private final Button equalButton;
  // The current expression; Calculator sets it directly to the starting value.
  String value;
  // After a result a new number starts a new calculation, while an operator continues from it.
  private boolean resultShown;

  public CalculatorEngine(Context context, CalculatorKeypad keypad, CalculatorDisplay display,
                          Button equalButton) {
    this.context = context;
    this.keypad = keypad;
    this.display = display;
    this.equalButton = equalButton;
    value = keypad.entry;
    show();
  }

  void insert(String text) {
    char first = text.charAt(0);
    boolean binary = text.length() == 1 && BINARY_OPERATORS.indexOf(first) >= 0;
    boolean postfix = text.equals("%") || text.equals(")");
    if (resultShown && !binary && !postfix) {
      value = "";
    }
    resultShown = false;

    if (binary) {
      if (value.isEmpty()) {
        // An operator on an empty display works on the 0 shown; a minus starts a negative number.
        if (first != '-') {
          value = "0";
        }
      } else {
        char last = value.charAt(value.length() - 1);
        if (first == '-') {
          // A minus after ×, ÷, ^ or ( is a sign; after + or - it replaces that operator.
          if (last == '+' || last == '-') {
            value = value.substring(0, value.length() - 1);
          }
        } else {
          if (last == '(') {
            return;
          }
          // Another operator replaces the trailing ones, e.g. "5×-" and "+" give "5+".
          while (!value.isEmpty()
              && BINARY_OPERATORS.indexOf(value.charAt(value.length() - 1)) >= 0) {
            value = value.substring(0, value.length() - 1);
          }
          if (value.isEmpty()) {
            value = "0";
          }
        }
      }
    } else if (first == '.') {
      // One point per number; a point with no digits before it gets a leading 0.
      int start = numberStart();
      if (value.indexOf('.', start) >= 0) {
        return;
      }
      if (start == value.length()) {
        text = "0.";
      }
    } else if (Character.isDigit(first)) {
      // A number that is just 0 is replaced rather than extended, so "0" and "7" give "7".
      int start = numberStart();
      if (value.length() - start == 1 && value.charAt(start) == '0') {
        value = value.substring(0, start);
      }
    }
    value += text;
    show();
  }

  // Removes the last character, or a whole function name with its bracket, e.g. "sin(".
  void backspace() {
    resultShown = false;
    if (!value.isEmpty()) {
      int end = value.length() - 1;
      if (value.charAt(end) == '(') {
        while (end > 0 && Character.isLetter(value.charAt(end - 1))
            && value.charAt(end - 1) != 'π' && value.charAt(end - 1) != 'e') {
          end--;
        }
      }
      value = value.substring(0, end);
    }
    show();
  }

  void clear() {
    value = "";
    resultShown = false;
    show();
  }

  /**
   * Replaces the expression by its result. Returns false, leaving the expression as it was, when
   * it can't be evaluated (a syntax error, division by zero, ...).
   */
  boolean evaluate() {
    if (value.isEmpty()) {
      return true;
    }
    double result;
    try {
      result = new Parser(value).parse();
    } catch (IllegalArgumentException e) {
      return false;
    }
    if (Double.isNaN(result) || Double.isInfinite(result)) {
      return false;
    }
    value = BigDecimal.valueOf(result).setScale(RESULT_SCALE, RoundingMode.HALF_UP)
        .stripTrailingZeros().toPlainString();
    resultShown = true;
    display.showValue(value, AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    // The on-screen "=" flashes for a result from a hardware key too.
    if (equalButton instanceof ColorButton) {
      ((ColorButton) equalButton).startPressAnimation();
    }
    return true;
  }

  // The expression is handed to the keypad, whose entry CalculatorSettings saves.
  public void pause() {
    keypad.entry = value;
  }

  private void show() {
    display.showValue(value.isEmpty() ? "0" : value, null);
  }

  // Where the number at the end of the expression starts (the length when it ends in no number).
  private int numberStart() {
    int start = value.length();
    while (start > 0 && (Character.isDigit(value.charAt(start - 1)) || value.charAt(start - 1) == '.')) {
      start--;
    }
    return start;
  }

  /**
   * Recursive-descent evaluation: + and - below ×, ÷ and implied multiplication (2π, 3(4)), then
   * unary minus, then ^ (right-associative), then postfix % (a hundredth). Operands are numbers,
   * π, e, √x, brackets (the last ones may be left open) and sin, cos, tan (radians), ln, log.
   */
  private static final class Parser {
    private final String text;
    private int pos;

    Parser(String text) {
      this.text = text;
    }

    double parse() {
      double result = expression();
      if (pos < text.length()) {
        throw error();
      }
      return result;
    }

    private double expression() {
      double result = term();
      while (true) {
        if (eat('+')) {
          result += term();
        } else if (eat('-')) {
          result -= term();
        } else {
          return result;
        }
      }
    }

    private double term() {
      double result = unary();
      while (true) {
        if (eat('×') || eat('*')) {
          result *= unary();
        } else if (eat('÷') || eat('/')) {
          result /= unary();
        } else if (startsOperand()) {
          result *= unary();
        } else {
          return result;
        }
      }
    }

    private double unary() {
      if (eat('-')) {
        return -unary();
      }
      if (eat('+')) {
        return unary();
      }
      return power();
    }

    private double power() {
      double base = postfix();
      if (eat('^')) {
        return Math.pow(base, unary());
      }
      return base;
    }

    private double postfix() {
      double result = primary();
      while (eat('%')) {
        result /= 100;
      }
      return result;
    }

    private double primary() {
      if (eat('(')) {
        double result = expression();
        if (!eat(')') && pos < text.length()) {
          throw error();
        }
        return result;
      }
      if (eat('√')) {
        return Math.sqrt(postfix());
      }
      if (eat('π')) {
        return Math.PI;
      }
      int start = pos;
      if (pos < text.length() && Character.isLetter(text.charAt(pos))) {
        while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
          pos++;
        }
        String name = text.substring(start, pos);
        if (eat('(')) {
          double argument = expression();
          if (!eat(')') && pos < text.length()) {
            throw error();
          }
          switch (name) {
            case "sin":
              return Math.sin(argument);
            case "cos":
              return Math.cos(argument);
            case "tan":
              return Math.tan(argument);
            case "ln":
              return Math.log(argument);
            case "log":
              return Math.log10(argument);
          }
        }
        if (name.charAt(0) == 'e') {
          // The constant e; anything after it is read as the next operand.
          pos = start + 1;
          return Math.E;
        }
        throw error();
      }
      while (pos < text.length()
          && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
        pos++;
      }
      if (start == pos) {
        throw error();
      }
      return Double.parseDouble(text.substring(start, pos));
    }

    private boolean startsOperand() {
      if (pos >= text.length()) {
        return false;
      }
      char c = text.charAt(pos);
      return c == '(' || c == '√' || c == 'π' || c == '.' || Character.isLetterOrDigit(c);
    }

    private boolean eat(char c) {
      if (pos < text.length() && text.charAt(pos) == c) {
        pos++;
        return true;
      }
      return false;
    }

    private IllegalArgumentException error() {
      return new IllegalArgumentException("Cannot evaluate at " + pos + ": " + text);
    }
  }
}
