package com.welronix.util;

/**
 * Some math utilities: binomial, factorial and round.
 *
 */
public class MathUtilities {
	/**
	 * Return n choose k, that is, the number of ways to choose k items from a group of n. If k is 
	 * 0 or k==n, returns 1.
	 */
	public static int binomial(int n, int k) {
		// Find number of terms and divisors we need. Use a factorial for one of the two.
		int first;
		int divisor;
		// Multiplies only the terms above the larger of k and n-k, then divides by the factorial
		// of the smaller. Example: n=5, k=2 gives 4*5=20, and 20 / 2! = 10.
		if (k > n-k) {
			first = k+1;  // I mean to use k+1, not k+1-k, because n-k is in the factorial below.
			divisor = factorial(n-k);
		} else {
			first = (n-k)+1;
			divisor = factorial(k);
		}

		int result = 1;
		for (int i=first; i<=n; i++) {
			result *= i;
		}

		// The product must fit in an int before the division.
		return result / divisor;
	}

	/**
	 * Returns the factorial of n (for example, 6 for n=3). The result should be correct as long
	 * as it fits in a 32-bit int.
	 */
	public static int factorial(int n) {
		int result=1;
		for (int i=2; i<=n; i++) {
			result *= i;
		}
		return result;
	}

	/**
	 * Returns 0 for NaN, Integer.MIN/MAX_VALUE for values too large to fit in an int,
	 * otherwise the value rounded half away from zero.
	 */
	public static int round(float value)
	{
        // Only NaN compares unequal to itself.
        if(value != value)
        {
            return 0; // NaN case
        }
        else if(value <= Integer.MIN_VALUE)
        {
            return Integer.MIN_VALUE;
        }
        else if(value >= Integer.MAX_VALUE)
        {
            return Integer.MAX_VALUE;
        }
        else
        {
            if(value > 0)
            {
                // Adding 0.5 as a double, where the sum is exact, and then truncating rounds halves
                // away from zero: 2.5 gives 3, and -2.5 gives -3.
                return (int) (value + 0.5);
            }
            else
            {
                return (int) (value - 0.5);
            }
        }
    }
}
