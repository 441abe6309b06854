package com.alsatix.salestool.util;

import java.util.regex.Pattern;

public class Valida {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    // CPF: 11 dígitos e os dois dígitos verificadores (pontos e traço permitidos)
    public static boolean cpf(String cpf) {
        return digitosVerificadores(cpf, 11, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
    }

    // CNPJ: 14 dígitos e os dois dígitos verificadores (pontos, barra e traço permitidos)
    public static boolean cnpj(String cnpj) {
        return digitosVerificadores(cnpj, 14, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
    }

    public static boolean email(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidEmailAddress(String email) {
        return email(email);
    }

    // pesos: os do segundo dígito; o primeiro usa os mesmos sem o primeiro peso
    private static boolean digitosVerificadores(String doc, int tamanho, int[] pesos) {
        if (doc == null) {
            return false;
        }
        String d = doc.replaceAll("[.\\-/\\s]", "");
        if (!d.matches("\\d{" + tamanho + "}") || d.matches("(\\d)\\1*")) {
            return false;
        }
        for (int n = tamanho - 2; n < tamanho; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (d.charAt(i) - '0') * pesos[pesos.length - n + i];
            }
            int resto = soma % 11;
            int dv = resto < 2 ? 0 : 11 - resto;
            if (dv != d.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }
}
