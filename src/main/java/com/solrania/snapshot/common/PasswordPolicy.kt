/*
 * Checks a new password against an ordered list of rules, with a stricter list for admin and
 * superuser accounts. Each rule answers matches and gives an error as a string resource id plus
 * format arguments. The first rule that fails decides the returned error, and null means every
 * rule passed. The rule instances live in the companion, so both lists are built once and shared
 * by all callers.
 */
package com.solrania.snapshot.common

import com.solrania.snapshot.R

class PasswordPolicy {

    companion object {
        /**
         * Order decides which message the user sees. For example, "abc" fails the 7-character rule
         * before the alphanumeric rule is reached.
         */
        private val passwordPolicyRules = arrayOf<IPasswordPolicyRule>(
            PasswordPolicyEmptyValueRule(),
            PasswordPolicyMinLengthRule(7),
            PasswordPolicyAlphanumericRule(),
            PasswordPolicyNotSameAsUserNameRule(),
            PasswordPolicyNotSameAsOldPasswordRule()
        )

        /**
         * Raises the minimum to 8 and requires upper case, lower case, a digit and a special
         * character.
         */
        private val passwordPolicyRulesAdminAndSuperUser = arrayOf<IPasswordPolicyRule>(
            PasswordPolicyEmptyValueRule(),
            PasswordPolicyMinLengthRule(8),
            PasswordPolicyAlphanumericAndSpecialCharacterRule(),
            PasswordPolicyNotSameAsUserNameRule(),
            PasswordPolicyNotSameAsOldPasswordRule()
        )


        /**
         * Example: user "bob", no old password, new "password1" passes every rule and returns
         * null.
         */
        fun isPasswordPolicyMatches(userName: String, oldPwd: String?, newPwd: String): Pair<Int,List<String>>? {
            passwordPolicyRules.forEach {
                if (!it.matches(userName, oldPwd, newPwd))
                    return it.errorStringResource()
            }
            return null
        }

        /**
         * Example: "password1" fails the upper-case and special-character rule and returns that
         * rule's message; "Passw0rd!" returns null.
         */
        fun isPasswordPolicyMatchesForAdminAndSuperuser(userName: String, oldPwd: String?, newPwd: String): Pair<Int,List<String>>? {
            passwordPolicyRulesAdminAndSuperUser.forEach {
                if (!it.matches(userName, oldPwd, newPwd))
                    return it.errorStringResource()
            }
            return null
        }


    }


    interface IPasswordPolicyRule {
        fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean
        fun errorStringResource(): Pair<Int,List<String>>
    }

    class PasswordPolicyMinLengthRule(minLength: Int) : IPasswordPolicyRule {
        private val minLength: Int
        /**
         * Holds the minimum length as text, e.g. ["7"], to fill the placeholder in the message.
         */
        private val errorMessageParams = mutableListOf<String>()
        init { this.minLength = minLength
            errorMessageParams.add("" + this.minLength)}

        /**
         * A null password counts as length 0, so it fails.
         */
        override fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean =
            (newPwd?.length ?: 0) >= minLength

        override fun errorStringResource(): Pair<Int,List<String>> = Pair(R.string.password_min_max,errorMessageParams)
    }

    class PasswordPolicyEmptyValueRule : IPasswordPolicyRule {
        /**
         * True only when the password is non-null and has at least one character.
         */
        override fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean =
            newPwd?.length != 0  && newPwd!=null

        override fun errorStringResource(): Pair<Int,List<String>> = Pair(R.string.password, emptyList())
    }

    class PasswordPolicyNotSameAsUserNameRule : IPasswordPolicyRule {
        /**
         * Compares ignoring case, so "Bob" fails for user "bob". With a null password the result
         * depends only on whether userName is non-null; the companion methods always pass a
         * non-null userName.
         */
        override fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean =
            if (newPwd != null)
                !newPwd.equals(userName!!,true)
            else
                userName != null

        override fun errorStringResource(): Pair<Int,List<String>> = Pair(R.string.password_cannot_be_same_as_username, emptyList())
    }

    class PasswordPolicyNotSameAsOldPasswordRule : IPasswordPolicyRule {
        /**
         * The comparison is case-sensitive. Null or empty passwords pass here and are left to the
         * empty-value rule, and a null old password lets any non-empty value pass.
         */
        override fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean =
            newPwd.isNullOrEmpty() || newPwd != oldPwd

        override fun errorStringResource(): Pair<Int,List<String>> = Pair(R.string.new_password_cannot_be_same_as_old_password, emptyList())
    }


    class PasswordPolicyAlphanumericRule : IPasswordPolicyRule {
        /**
         * Returns true as soon as one letter and one digit have been seen. Character.isAlphabetic
         * accepts letters from any script. A null password returns false.
         */
        override fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean {
            // check if alphabets and numeric are present
            if (newPwd != null) {
                val length = newPwd.length
                var foundAlphabet = false
                var foundNumeric = false

                for (index in 0 until length) {
                    if (Character.isAlphabetic(newPwd[index].toInt()))
                        foundAlphabet = true
                    else if (Character.isDigit(newPwd[index]))
                        foundNumeric = true

                    if (foundAlphabet && foundNumeric)
                        return true
                }
            }
            return false
        }

        override fun errorStringResource(): Pair<Int,List<String>> = Pair(R.string.password_policy_alphanumeric, emptyList())

    }

    class PasswordPolicyAlphanumericAndSpecialCharacterRule: IPasswordPolicyRule{
        override fun matches(userName: String?, oldPwd: String?, newPwd: String?): Boolean {
            // check if Uppercase and lowercase alphabets and special characters are present
            if (newPwd != null) {
                // ASCII punctuation plus the space character; a character outside every class
                // counts toward none of them.
                val special = " !\"#\$%&'()*+,-./:;<=>?@[\\]^_`{|}~"
                val length = newPwd.length
                var hasUppercase = false
                var hasLowercase = false
                var hasNumber = false
                var hasSpecial = false

                for (index in 0 until length) {
                    // The else-if chain puts each character in one class only, and letters with no
                    // case count as neither upper nor lower case.
                    if (Character.isUpperCase(newPwd[index]))
                        hasUppercase = true
                    else if (Character.isLowerCase(newPwd[index]))
                        hasLowercase = true
                    else if (Character.isDigit(newPwd[index]))
                        hasNumber = true
                    else if (special.indexOf(newPwd[index]) != -1)
                        hasSpecial = true

                    if (hasUppercase && hasLowercase && hasNumber && hasSpecial)
                        return true
                }
            }
            return false
        }

        override fun errorStringResource(): Pair<Int,List<String>> = Pair(R.string.password_policy_lowercase_uppercase_special_characters, emptyList())

    }


}
